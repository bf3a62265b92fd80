/*
 * Runs the action-preview workflow for one collection in a tab whose stacked panels are swapped by
 * showControl. showPreview loads stored records matching a query and shows them in a documents
 * view. startCalculation stops any running job, shows the spinner panel and starts a bulk
 * JobRunner. ConflictPreviewView.refresh waits for that future, notifies result listeners, then
 * calls showConflicts on the UI thread to build a Before/After diff. The placeholder panel is
 * shown at first and whenever showActivePanel is called.
 */
package t3.restore.conflicts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import t3.compare.ui.diff.DiffView;
import t3.sync.ChangeSet;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.sync.mapping.document.RecordMapper;
import app.history.ui.HistoryItem;
import app.sync.job.JobBuilder;
import app.sync.job.JobContext;
import app.sync.job.JobRunner;
import t3.sync.secure.records.find.FindRecord;
import app.secure.store.SecureCollections;
import app.secure.store.StoreException;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import utils.docsview.DocsViewStyle;
import utils.docsview.DocumentsView;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;
import t3.utils.tabfolder.support.DockTabItem;

public class ActionPreviewTab extends ScanTab {

	/**
	 * Holds the scan panel, the placeholder, the documents view and the current diff view; only
	 * topControl is visible.
	 */
	private final StackLayout stack;
	private final Composite previewPanel;
	private final Composite scanPanel;
	
	private final DocumentsView previewView;
	/**
	 * Source of the records listed by showPreview.
	 */
	private final SecureCollections dataSource;
	/**
	 * Holds only the latest diff; showConflicts disposes the previous one before creating a new
	 * one.
	 */
	private DiffView diffView;

	private final DockTabItem uiContext;
	
	public ActionPreviewTab(TabbedSections folder, int style, 
			ServerConnection server, String collName, SecureCollections settings, String collPath, DockTabItem uiContext) {
		
		super(folder, style, server, collName, collPath);

		this.dataSource = settings;
		
		this.stack = new StackLayout();
		setLayout(stack);
		
		this.uiContext = uiContext;
		
		// Must be created before any call to startCalculation, because createScanPanel assigns the
		// spinner that method starts.
		scanPanel = createScanPanel(this);
		
		// Docked to the same tab context as the diff views created later.
		previewView = createPreviewView(this);
		previewView.setDockTab(uiContext);
		previewPanel = createPreviewPanel(this);
		
		// The placeholder is visible until a preview or a diff replaces it.
		stack.topControl = previewPanel;
		
		CTabItem tab = DisplayDpi.createTabItem(folder, SWT.NONE);
		tab.setText("Action preview");
		tab.setControl(this);
		// The new tab is made current, and the folder's Selection listeners are then notified with
		// an empty Event.
		folder.setSelection(tab);
		folder.notifyListeners(SWT.Selection, new Event());
	}
	
	@Override
	public void showActivePanel() {
		// Returns to the placeholder; the stop button reaches this through StopScanListener.
		showControl(previewPanel, stack);
	}
	
	/**
	 * Queries dataPath with the filter and the fixed argument 100. Each FindRecord is converted to
	 * a map and then to a view document. If the query throws StoreException, nothing on screen
	 * changes. An empty result shows an empty view.
	 */
	public void showPreview(QueryFilter filter) throws StoreException {
		
		// fetch the data and set it to preview view 
		List<FindRecord> finds = dataSource.listRecords(dataPath, filter, 100);

		// translate from db docs to view docs
		List docs = new ArrayList<>();
		for (FindRecord fr : finds) {
			var m = RecordMapper.toMap(fr);
			docs.add(DocumentConverter.fromMap(m));
		}
		
		previewView.setDocuments(docs);
		// Preview mode is set after the documents are loaded, and only then does the view become
		// the top control.
		previewView.setPreviewMode(true);
		showControl(previewView, stack);
	}
	
	public boolean isScanRunning() {
		return task != null && task.isRunning();
	}
	
	public void cancelScan() {
		if (task != null && task.isRunning()) {
			task.stop();
		}
	}
	
	/**
	 * Stops any job that is still running, so only one runner is active per tab, and shows the
	 * spinner panel. It builds a job for the action's type and query and returns the runner's
	 * future. The future is unchanged, so results and errors reach the caller, such as
	 * ConflictPreviewView.refresh.
	 */
	@Override
	public CompletableFuture<JobContext> startCalculation(HistoryItem action) 
			throws StoreException {
		
		if (task != null && task.isRunning()) {
			task.stop();
		}
		
		showControl(scanPanel, stack);
		
		spinner.start();
		
		// Source and target are built from identical arguments: same connection, collection name,
		// path and both string arguments "{}".
		CollectionConfig source = new CollectionConfig(context.getConnectionInfo(), 
				collectionName, dataPath, "{}", "{}");
		CollectionConfig target = new CollectionConfig(context.getConnectionInfo(), 
				collectionName, dataPath, "{}", "{}");

		ComparisonConfig compareSettings = new ComparisonConfig(
				source, 
				target, 
				true, 
				new FieldFilterList(), 
				FieldMode.ALL_FIELDS, 
				new FieldFilterList(), 
				new FieldFilterList());
		
		QueryFilter filter = action.actionInfo.getQuery();
		
		ActionType type = action.actionInfo.getAction();
		
		// Bulk mode is on here, whereas RestoreConflictsTab builds the same job with
		// setBulk(false).
		JobContext job = new JobBuilder()
				.setConnection(context)
				.setAction(type)
				.setQuery(filter)
				.setBulk(true)
				.setSource(compareSettings)
				.build();
		
		// Replaces the earlier runner, so isScanRunning and cancelScan only see the newest job.
		task = new JobRunner(job);
		return task.executeAll();
	}
	
	/**
	 * Builds a new diff view from a finished job and makes it the top control. The title pair is
	 * fixed at "Before"/"After". Unlike RestoreConflictsTab, no conflict check is made and no
	 * conflict list is passed.
	 */
	public void showConflicts(JobContext result, HistoryItem action) {
		
		try {
			// Without disposal, each refresh would leave an old diff widget as a hidden child of
			// the stack.
			if (diffView != null) {
				diffView.dispose();
			}
			
			// This tab is both the owner used for refresh and the parent composite.
			ConflictPreviewView diff = new ConflictPreviewView(this, this, 
					DocsViewStyle.DEFAULT, context, true, true, result, action);
			
			diff.setDockTab(uiContext);
			diffView = diff;

			ComparisonConfig source = result.getSource();
			ChangeSet changes = result.getChanges();
			
			// Runs before the backup info and document changes are read from the change set.
			changes.processChanges();
			
			diff.setConnection(context);
			diff.setBackupInfo(changes.getBackupInfo());
			diff.setColumnTitles("Before", "After");
			diff.setComparison(source);

			diff.setDocumentChanges(changes.getDocumentChanges());
			diff.selectItem(0);
			showControl(diff, stack);
			
		} catch (StoreException ex) {
			// Rethrown unchecked so that the method fits a Runnable passed to asyncExec.
			throw new CompletionException(ex);
		}
	}
	
	/**
	 * Placeholder with an info icon and a centred prompt, using zero spacing and margins.
	 */
	private Composite createPreviewPanel(Composite parent) {
		
		Composite c = new Composite(parent, SWT.V_SCROLL);
		GridLayout gl = GridLayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.spacing(0, 0)
				.margins(0, 0)
				.extendedMargins(0, 0, 0, 0)
				.build();
		
		c.setLayout(gl);
		
		GridData d1 = GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.build();
		
		c.setLayoutData(d1);
		
		// ensure scrollbar is never shown
		c.getVerticalBar().setVisible(false);
		
		// The empty labels above and below grab the spare height, which centres the icon and the
		// text vertically.
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		Label icon = new Label(c, SWT.NONE);
		icon.setImage(ColorPalette.getImage(IconKey.Info));
		icon.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		
		icon.setAlignment(SWT.CENTER);
		
		Label status = new Label(c, SWT.WRAP);
		status.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		
		status.setText("Please select an action from the list to see its preview.");
		status.setAlignment(SWT.CENTER);
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		return c;
	}
	
	private DocumentsView createPreviewView(Composite parent) {
		
		// Uses the main window's data provider and the app's view settings and mode.
		FindValueAction view = new FindValueAction(this, parent, 
				DocsViewStyle.DEFAULT, eldanex.gui.MainWindow.getInstance().getViewDataProvider(),
				AppSettings.getInstance().getViewSettings(), AppSettings.getInstance().getViewMode());
		
		return view;
	}
	
	@Override
	protected String loadingMessage() {
		return "Fetching changes. Please wait, this may take a while.";
	}
}
