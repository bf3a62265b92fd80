package utils.docsview;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import com.mongodb.client.MongoCursor;

import app.utils.NamedThread;
import app.utils.ProfilerFailure;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.session.SessionContext;
import t3.utils.settings.AppSettings;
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
		for (Control control : new Control[] {
				viewContainer.getTreeView().getViewer().getControl(),
				viewContainer.getTableView().getTable().get().getViewer().getControl() }) {
			Menu menu = new Menu(control);
			menu.addMenuListener(new ContextMenuListener(this));
			control.setMenu(menu);
		}
		selectViewType(AppSettings.getInstance().getViewType());
	}

	/**
	 * Runs the query and shows all its documents.
	 */
	public void runQuery(ServerConnection connection, TranslatedQuery query) {
		setConnection(connection);
		databaseName = query.getDatabaseName();
		collectionName = query.getCollectionName();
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
		FutureTask<Void> future = new FutureTask<>(() -> {
			ProfilerFailure result = new ProfilerFailure(namespace);
			Instant start = Instant.now();
			try (MongoCursor<Document> documents = cursor.get()) {
				while (documents.hasNext()) {
					result.incrementScanned();
					result.addDocument(DocumentConverter.convert(documents.next()));
				}
				result.markExhausted();
			} catch (RuntimeException e) {
				session.finished(task);
				asyncExecOnUiThread(() -> {
					if (getCurrentTask() == task) {
						onOperationFailed("Query Failed", e);
					}
				});
				return;
			}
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
		if (!embedded) {
			showCollectionName();
		}
	}

	@Override
	protected void resetLayout() {
		selectViewType(AppSettings.getInstance().getViewType());
	}

	/**
	 * The query is written elsewhere, so there is no visual query builder.
	 */
	@Override
	protected void toggleQueryBuilder() {
	}
}
