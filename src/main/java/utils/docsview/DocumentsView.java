package utils.docsview;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import app.utils.NamedThread;
import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import t3.utils.connman.ServerConnection;
import t3.utils.export.ExportContext;
import t3.utils.mongo.DocumentConverter;
import t3.utils.providers.ViewDataProvider;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.session.SessionContext;
import t3.utils.settings.AppSettings;
import t3.utils.settings.view.ViewSettings;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.translate.model.TranslatedQuery;

/**
 * A results view that shows the documents of a query run elsewhere (e.g. an SQL statement): all documents of the
 * cursor, paged in tree, table or JSON form.
 */
public class DocumentsView extends AbstractDocumentResultsView {

	private boolean embedded;

	public DocumentsView(Composite parent, DocsViewKind kind, SessionContext context, ServerConnection connection) {
		super(parent, SWT.NONE, context);
		setConnection(connection);
		// The top bar, the results container and the status bar are stacked in creation order by
		// the one-column GridLayout, so this order is the order on screen.
		createContents();
		selectViewType(AppSettings.getInstance().getViewType());
	}

	/**
	 * A view of documents handed to it (see setDocuments), with an action tool item of its own.
	 */
	public DocumentsView(Composite parent, DocsViewStyle style, ViewDataProvider data, ViewSettings settings, int viewMode) {
		super(parent, SWT.NONE, data.getViewContext());
		createContents();
		createToolItem(pageToolBar);
		selectViewType(settings.getViewType());
	}

	private void createContents() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 2;
		setLayout(layout);
		createTopBar(this);
		viewContainer = new ResultsViewContainer(this, this, valueFormatter);
		createDefaultStatusBar(this);
		registerViewListeners();
		onViewTypeChanged(this);
		// The tree and the table each get their own context menu, both filled by the same
		// listener.
		for (Control control : new Control[] {
				viewContainer.getTreeView().getViewer().getControl(),
				viewContainer.getTableView().getTable().get().getViewer().getControl() }) {
			Menu menu = new Menu(control);
			menu.addMenuListener(new ContextMenuListener(this));
			control.setMenu(menu);
		}
	}

	/**
	 * The tool item of the view's action.
	 */
	public ToolItem createToolItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.addListener(SWT.Selection, e -> runAction(new ExportContext()));
		return item;
	}

	/**
	 * The action of the view's tool item; a plain documents view has none.
	 */
	public void runAction(ExportContext context) {
	}

	/**
	 * Shows the given documents as one complete result.
	 */
	public void setDocuments(List<Document2> documents) {
		// Any running read is cancelled before the new result replaces the old one.
		session.cancel(getCurrentTask());
		clearResults();
		QueryDescriptor namespace = new QueryDescriptor(databaseName, collectionName);
		ResultSet task = new ResultSet(namespace);
		// Once this is the current task, callbacks of any earlier background read find another
		// task and drop their result.
		setCurrentTask(task);
		ProfilerFailure result = new ProfilerFailure(namespace);
		for (Document2 document : documents) {
			result.incrementScanned();
			result.addDocument(document);
		}
		// The given list is the whole result: nothing more is fetched.
		result.markExhausted();
		result.applyTo(task);
		onResult(result, true);
	}

	/**
	 * A preview only shows documents: it is read-only.
	 */
	public void setPreviewMode(boolean preview) {
		setReadOnlyOverride(preview);
	}

	public void setDockTab(DockTabItem tabItem) {
		setTabItem(tabItem);
	}

	/**
	 * Runs the query and shows all its documents.
	 */
	public void runQuery(ServerConnection connection, TranslatedQuery query) {
		setConnection(connection);
		databaseName = query.getDatabaseName();
		collectionName = query.getCollectionName();
		// A method reference, so the query only runs when the background thread asks for the
		// cursor, not on the UI thread.
		showCursor(query::execute);
	}

	/**
	 * Reads the cursor in the background and shows its documents.
	 */
	protected void showCursor(Supplier<MongoCursor<Document>> cursor) {
		session.cancel(getCurrentTask());
		clearResults();
		QueryDescriptor namespace = new QueryDescriptor(databaseName, collectionName);
		ResultSet task = new ResultSet(namespace);
		setCurrentTask(task);
		startTime = LocalDateTime.now();
		showStatusDelayed("Loading documents", true, true);
		// Reading happens on its own thread. Widgets are only touched in code passed to
		// asyncExecOnUiThread, as SWT requires.
		FutureTask<Void> future = new FutureTask<>(() -> {
			ProfilerFailure result = new ProfilerFailure(namespace);
			Instant start = Instant.now();
			// Try-with-resources closes the cursor both at the end of the loop and when reading
			// fails.
			try (MongoCursor<Document> documents = cursor.get()) {
				while (documents.hasNext()) {
					result.incrementScanned();
					result.addDocument(DocumentConverter.convert(documents.next()));
				}
				result.markExhausted();
			} catch (RuntimeException e) {
				// The session hears that the task finished on both paths, failure included.
				session.finished(task);
				asyncExecOnUiThread(() -> {
					// A task replaced meanwhile, by a new query or by setDocuments, shows neither
					// its error nor its result.
					if (getCurrentTask() == task) {
						onOperationFailed("Query Failed", e);
					}
				});
				return;
			}
			// The duration covers opening and reading the cursor, not showing the result.
			result.setDuration(Duration.between(start, Instant.now()));
			result.applyTo(task);
			session.finished(task);
			asyncExecOnUiThread(() -> {
				if (getCurrentTask() == task) {
					onResult(result, true);
					stopBusy();
				}
			});
		}, null);
		// The future is registered before its thread starts, so the session knows the task for its
		// whole run.
		session.register(task, future);
		new NamedThread(future, "Query " + namespace.getFullName()).start();
	}

	@Override
	public void clearResults() {
		super.clearResults();
	}

	/**
	 * An embedded view leaves the title of its tab to the tab.
	 */
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setTabItem(DockTabItem tabItem) {
		attachToTab(tabItem);
	}

	/**
	 * A view that is not editable is read-only whatever the connection allows.
	 */
	public void setEditable(boolean editable) {
		setReadOnlyOverride(!editable);
	}

	@Override
	protected void updateTitle() {
		// An embedded view leaves its title alone.
		if (!embedded) {
			showCollectionName();
		}
	}

	@Override
	protected void resetLayout() {
		// The view goes back to the application-wide view type, even when it was built with view
		// settings of its own.
		selectViewType(AppSettings.getInstance().getViewType());
	}

	/**
	 * The query is written elsewhere, so there is no visual query builder.
	 */
	@Override
	protected void toggleQueryBuilder() {
	}
}
