/*
 * Builds a read-only results view (top bar, view container and status bar) in the requested view
 * type. When given a cursor, it reads that cursor to its end on a background thread into a
 * ProfilerFailure holder, numbering each document, and then hands the holder to the view on the UI
 * thread. Paging does not re-read the cursor: it calls onRun, which runs the output again.
 */
package t3.eldanex.gui.results;

import java.time.LocalDateTime;

import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import app.utils.NamedThread;
import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import t3.utils.fields.config.DocumentFieldLevelConfig;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.Namespace;
import t3.utils.session.SessionContext;
import t3.utils.settings.AppSettings;
import t3.utils.settings.view.SettingsViewType;
import utils.docsview.ResultSet;
import utils.docsview.ResultsViewContainer;

/**
 * The output of an aggregation pipeline (or of its stages up to one) as paged documents in tree, table or JSON
 * form. The documents are read from the cursor in the background and paged in the view.
 */
public class PipelineResultsPanel extends ResultsPanel {

	final OutputPanel owner;

	final StageController controller;

	private final Runnable onRun;

	@SuppressWarnings("rawtypes")
	public PipelineResultsPanel(final Composite parent, final OutputPanel owner, final DocumentFieldLevelConfig queryStats,
			final DocumentFieldLevelConfig config, final MongoCursor data, final SessionContext context,
			final StageController controller, final Runnable onRun, final SettingsViewType viewType, final int rowLimit) {
		super(parent, context);
		this.owner = owner;
		this.controller = controller;
		this.onRun = onRun;
		// A zero or negative rowLimit keeps the inherited page size.
		if (rowLimit > 0) {
			pageSize = rowLimit;
		}
		// The view container has to exist before showView switches views, and both come before
		// read fills them.
		createContents();
		showView(viewType);
		if (data != null) {
			read(data);
		}
	}

	private void createContents() {
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 2;
		setLayout(layout);
		createTopBar(this);
		viewContainer = new ResultsViewContainer(this, this, valueFormatter);
		createDefaultStatusBar(this);
		registerViewListeners();
		onViewTypeChanged(this);
	}

	private void showView(final SettingsViewType viewType) {
		if (viewType == SettingsViewType.TABLE_VIEW) {
			showTableView(false);
		} else if (viewType == SettingsViewType.JSON_VIEW) {
			showJsonView(false);
		} else {
			// Any other view type, null included, falls back to the tree view.
			showTreeView(false);
		}
	}

	/**
	 * Reads the cursor to its end away from the UI thread, then shows its documents from the first page.
	 */
	@SuppressWarnings("rawtypes")
	private void read(final MongoCursor data) {
		final Namespace namespace = controller.getTarget();
		final ProfilerFailure result = new ProfilerFailure(namespace);
		final ResultSet task = new ResultSet(namespace);
		// Links the holder to the ResultSet before it becomes the current task, so the results
		// added later belong to that task.
		result.applyTo(task);
		setCurrentTask(task);
		// Set before the status shows, so the elapsed time counts from the start of reading.
		startTime = LocalDateTime.now();
		showStatusDelayed("Loading documents", true, true);
		new NamedThread(() -> {
			Throwable failure = null;
			try {
				int count = 0;
				while (data.hasNext()) {
					final Document2 document = DocumentConverter.convert((Document) data.next());
					result.incrementScanned();
					// The pre-increment numbers the documents from one in read order: "(1)", "(2)"
					// and so on.
					document.setTitle("(" + ++count + ")");
					result.addDocument(document);
				}
				// Only reached when the loop ends without an exception.
				result.markExhausted();
			} catch (RuntimeException e) {
				failure = e;
				Logger.warn(e, "Reading the pipeline output failed");
			} finally {
				// The cursor is closed after both a full read and a failure; once passed in, this
				// panel owns it.
				data.close();
			}
			// Copied into a final local so that the UI lambda can capture it.
			final Throwable error = failure;
			// Widgets may only be touched on the UI thread.
			asyncExecOnUiThread(() -> {
				if (error != null) {
					onOperationFailed("Pipeline Failed", error);
				} else {
					onResult(result, true);
					// Called only on the success path.
					stopBusy();
				}
			});
		}, "Read pipeline output").start();
	}

	@Override
	public void reloadPage(final int skip, final int limit) {
		if (onRun != null) {
			onRun.run();
		}
	}

	@Override
	protected void resetLayout() {
		// Goes back to the view type in the application settings, not to the type passed at
		// construction.
		showView(AppSettings.getInstance().getViewType());
	}
}
