/*
 * Calculates restore conflicts for one history action and shows the outcome in stacked panels.
 * startCalculation stops any running job, shows the spinner panel and starts a non-bulk JobRunner.
 * When the future completes, RestoreConflictView.refresh notifies result listeners and calls
 * showConflicts on the UI thread. That method records the action's conflict status and shows
 * either the success panel with a timestamp or a diff with the conflicts. The empty prompt panel
 * is the initial and reset state.
 */
package t3.restore.conflicts;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import t3.compare.ui.diff.DiffView;
import t3.sync.ChangeSet;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.restore.history.DpiUtil;
import app.history.ui.HistoryItem;
import app.sync.job.JobBuilder;
import app.sync.job.JobContext;
import app.sync.job.JobRunner;
import app.secure.store.StoreException;
import t3.utils.connman.ServerConnection;
import utils.docsview.DocsViewStyle;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;
import t3.utils.tabfolder.support.DockTabItem;

public class RestoreConflictsTab extends ScanTab {

	/**
	 * Holds the empty prompt, the scan panel, the success panel and the current conflicts view.
	 */
	private final StackLayout stack = new StackLayout();
	private final Composite emptyPanel;
	private final Composite scanPanel;
	
	private final Composite successPanel;
	/**
	 * Created by createSuccessPanel and rewritten by updateTimestamp each time no conflicts are
	 * found.
	 */
	private Label statusLabel;
	/**
	 * Holds only the latest view; showConflicts disposes the previous one.
	 */
	private DiffView conflictsView;

	private final DockTabItem uiContext;
	
	public RestoreConflictsTab(TabbedSections folder, int style, 
			ServerConnection server, String collName, String collPath, DockTabItem uiContext) {
		
		super(folder, style, server, collName, collPath);

		setLayout(stack);
		
		this.uiContext = uiContext;
		
		// The scan panel comes first because it assigns the spinner. The success panel must be
		// built before any later updateTimestamp call, since it creates statusLabel.
		this.scanPanel = createScanPanel(this);
		this.successPanel = createSuccessPanel(this);
		this.emptyPanel = createEmptyPanel(this);
		
		stack.topControl = emptyPanel;
		
		// Unlike ActionPreviewTab, the new tab is not selected here.
		CTabItem tab = DisplayDpi.createTabItem(folder, SWT.NONE);
		tab.setText("Calculate restore conflicts");
		tab.setControl(this);
	}
	
	@Override
	public void showActivePanel() {
		// The stop button returns here, to the prompt panel.
		showControl(emptyPanel, stack);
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
	 * Stops any running job, shows the spinner and returns the runner's future. It builds the same
	 * identical source and target configs as ActionPreviewTab, but with bulk mode off.
	 */
	@Override
	public CompletableFuture<JobContext> startCalculation(HistoryItem action) 
			throws StoreException {
		
		if (task != null && task.isRunning()) {
			task.stop();
		}
		
		showControl(scanPanel, stack);
		
		spinner.start();
		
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
		
		JobContext job = new JobBuilder()
				.setConnection(context)
				.setAction(type)
				.setQuery(filter)
				.setBulk(false)
				.setSource(compareSettings)
				.build();
		
		task = new JobRunner(job);
		return task.executeAll();
	}
	
	/**
	 * The conflict list decides the branch. When it is empty, the action's status becomes
	 * NO_CONFLICTS and the success panel is shown. Otherwise the status becomes CONFLICTS_EXIST
	 * and the diff, with conflicts attached, is shown. The new view is created and stored in both
	 * cases. It is only displayed when conflicts exist.
	 */
	public void showConflicts(JobContext result, HistoryItem action) {
		
		try {
			if (conflictsView != null) {
				conflictsView.dispose();
			}
			
			RestoreConflictView diff = new RestoreConflictView(this, this, 
					DocsViewStyle.DEFAULT, context, true, true, result, action);
			
			diff.setDockTab(uiContext);
			conflictsView = diff;

			
			ChangeSet changes = result.getChanges();
			ActionType actionType = result.getAction();
			ComparisonConfig source = result.getSource();
			CollectionConfig sourceColl = source.getSourceConfig();

			if (changes.getConflicts().isEmpty()) {
				
				// add calculation timestamp
				action.conflictStatus = DpiUtil.NO_CONFLICTS;
				// Refreshes the "as of" time, so the success panel shows when this result was
				// computed.
				updateTimestamp();
				showControl(successPanel, stack);
				
			} else {
				
				action.conflictStatus = DpiUtil.CONFLICTS_EXIST;
				// Runs before the backup info and document changes are read from the change set.
				changes.processChanges();
				
				diff.setConnection(context);
				diff.setBackupInfo(changes.getBackupInfo());
				// Example: an Update action on a collection named orders gets the titles "Virtual
				// document (Collection History + Live data)" and "orders". Any other action type
				// gets "Collection History" and "orders".
				if (actionType == ActionType.Update) {
					diff.setColumnTitles("Virtual document (Collection History + Live data)", sourceColl.getCollectionName());
				} else {
					diff.setColumnTitles("Collection History", sourceColl.getCollectionName());
				}
				diff.setComparison(source);

				diff.setDocumentChanges(changes.getDocumentChanges());
				diff.setConflicts(changes.getConflicts());
				// Selects the first change so the diff opens on a row.
				diff.selectItem(0);
				showControl(diff, stack);
			}
			
		} catch (StoreException ex) {
			// Rethrown unchecked so the method fits a Runnable passed to asyncExec.
			throw new CompletionException(ex);
		}
	}
	
	/**
	 * Prompt panel with default SWT layout margins, unlike the zero-margin success panel.
	 */
	private Composite createEmptyPanel(Composite parent) {
		
		Composite c = new Composite(parent, SWT.V_SCROLL);
		GridLayout gl = GridLayoutBuilder.swtDefaults()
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
		
		// The empty labels above and below take the spare height, which centres the icon and the
		// message.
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
		
		status.setText("Please select an action from the list to see conflicts.");
		status.setAlignment(SWT.CENTER);
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		return c;
	}
	
	private Composite createSuccessPanel(Composite parent) {
		
		Composite c = new Composite(parent, SWT.NONE);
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
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		Label icon = new Label(c, SWT.WRAP);
		icon.setImage(ColorPalette.getImage(IconKey.Success));
		icon.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		
		// The height hint of 10 stops the label from asking for its full wrapped height.
		statusLabel = new Label(c, SWT.WRAP);
		statusLabel.setLayoutData(GridDataBuilder.swtDefaults()
				.hint(SWT.DEFAULT, 10)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		
		// Fills the label at once, so it is never blank even before a scan.
		updateTimestamp();
		statusLabel.setAlignment(SWT.CENTER);
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		return c;
	}
	
	private void updateTimestamp() {
		
		// Uses local date and time in the default locale's MEDIUM style.
		String dt = LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
		statusLabel.setText("No restore conflicts found as of " + dt + ".\nThis action is safe to restore.");
	}
	
	/**
	 * The handler runs when the stop button is pressed, before the job is stopped and the prompt
	 * panel is shown.
	 */
	public void addStopAction(Runnable handler) {
		stopHandlers.add(handler);
	}
	
	@Override
	protected String loadingMessage() {
		return "Calculating restore conflicts. Please wait, this may take a while.";
	}
}
