/*
 * Builds a collection tab's controls and drives its finds and counts against the server
 * connection. find turns the query bar's texts into a QueryDescriptor plus skip and limit, cancels
 * the running task, clears the results and loads the first page. loadPage and createCountTask each
 * run their work on a named thread registered with the session, and each callback hands its UI
 * work to the UI thread. For page loads that UI work happens only while the task is still the
 * view's current one. saveState stores the query bar texts under keys that the state constructor
 * reads back to rebuild the tab and rerun its find.
 */
package utils.docsview;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.model.CountOptions;

import app.utils.Callback;
import app.utils.NamedThread;
import app.utils.ProfilerFailure;
import app.utils.QueryPanel;
import app.utils.document.Document2;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.aihelper.ui.AiHelpComposite;
import t3.eldanex.gui.search.QueryToolbar;
import t3.eldanex.mongodb.completion.FindCompletion;
import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.ShortcutAction;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.retrieval.PageCallback;
import t3.utils.retrieval.PageLoadTask;
import t3.utils.session.SessionContext;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;
import t3.utils.settings.view.SettingsViewType;
import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.SessionSettings;
import t3.utils.tabfolder.support.DockTabItem;

/**
 * The results view of a collection tab: a find (query, projection, sort, skip, limit) above the paged results in
 * tree, table or JSON form, with the document count and the view's toolbar.
 */
public class CollectionResultsView extends AbstractDocumentResultsView {

	/**
	 * The query bar holding the filter, projection, sort, skip and limit texts that find and
	 * saveState read.
	 */
	private QueryToolbar queryToolbar;
	/**
	 * Set by find from valid query text, or by a count run before any find; it stays null until
	 * then, and loadPage does nothing while it is null.
	 */
	private QueryDescriptor query;
	/**
	 * The query's own skip and limit, where 0 means none; page skips are counted inside them.
	 */
	private int querySkip;
	private int queryLimit;
	private AiHelpComposite aiHelper;

	/**
	 * Connection and names are set before createContents because the query bar's completion, built
	 * while the controls are created, reads them.
	 */
	public CollectionResultsView(Composite parent, ServerConnection connection, String databaseName, String collectionName) {
		super(parent, SWT.NONE, new SessionContext());
		setConnection(connection);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		createContents();
	}

	/**
	 * Rebuilds a collection tab saved with the session on its last query, with its AI helper when that was open.
	 */
	CollectionResultsView(CollectionTabState state, TabContext context) {
		// The stored connection id must parse as a UUID. Any absent filter, projection, sort, skip
		// or limit becomes empty text, which find reads as none.
		this((Composite) context.get("parent"), MainWindow.getInstance()
				.openConnection(UUID.fromString((String) state.get("connectionId"))),
				(String) state.get("database"), (String) state.get("collection"));
		DockTabItem tabItem = (DockTabItem) context.get("tabItem");
		tabItem.setControl(this);
		attachToTab(tabItem);
		initTab();
		find(Objects.toString(state.get("filter"), ""), Objects.toString(state.get("projection"), ""),
				Objects.toString(state.get("sort"), ""), Objects.toString(state.get("skip"), ""),
				Objects.toString(state.get("limit"), ""));
		// The key is present only when saveState found the helper visible or popped out.
		if (state.get(AiHelpComposite.getSubordinateStateKey()) != null) {
			toggleAiHelper();
		}
	}

	private void createContents() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 2;
		setLayout(layout);
		createQueryBar(this);
		createTopBar(this);
		createActionBar(middleComposite);
		// Created here because the listeners, context menus, key handlers and showView that follow
		// all reach the views through it.
		viewContainer = new ResultsViewContainer(this, this, valueFormatter);
		createDefaultStatusBar(this);
		registerViewListeners();
		onViewTypeChanged(this);
		// Tree and table each get their own context menu and the same key handler, so the document
		// shortcuts work in either view.
		for (Control control : new Control[] {
				viewContainer.getTreeView().getViewer().getControl(),
				viewContainer.getTableView().getTable().get().getViewer().getControl() }) {
			Menu menu = new Menu(control);
			menu.addMenuListener(new ContextMenuListener(this));
			control.setMenu(menu);
			control.addListener(SWT.KeyDown, this::runShortcut);
		}
		// A double-click edits a value only when the selection allows it, and otherwise does
		// nothing.
		viewContainer.getTreeView().getViewer().addDoubleClickListener(e -> {
			if (getSelectionState().canEditValue()) {
				editValue();
			}
		});
		showView(AppSettings.getInstance().getViewType(), 0);
		updateTitle();
	}

	/**
	 * Runs the document action whose key was pressed in the tree or table.
	 */
	private void runShortcut(Event event) {
		// Letters are upper-cased and the held modifiers OR-ed in, so Ctrl with c yields SWT.CTRL
		// | 'C', the form accelerators are compared in.
		int key = Character.isLetter(event.keyCode) ? Character.toUpperCase(event.keyCode) : event.keyCode;
		int accelerator = (event.stateMask & SWT.MODIFIER_MASK) | key;
		// The map is rebuilt on each key press. Its insertion order makes the first listed action
		// win if two share an accelerator, and only each action's first accelerator is checked.
		Map<ShortcutAction, Runnable> actions = new LinkedHashMap<>();
		actions.put(ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT, () -> copySelection(CopyMode.VALUE_AS_TEXT));
		actions.put(ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE, () -> copySelection(CopyMode.VALUE));
		actions.put(ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD, () -> copySelection(CopyMode.FIELD));
		actions.put(ShortcutAction.MAIN_MENU_EDIT_COPY_PATH, () -> copySelection(CopyMode.PATH));
		actions.put(ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT, this::copyDocuments);
		actions.put(ShortcutAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS, this::paste);
		actions.put(ShortcutAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT, this::insertDocument);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT, this::viewDocument);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT, this::editDocument);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE, this::editValue);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD, this::addField);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_RENAME_FIELD, this::renameSelectedField);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT, this::deleteDocument);
		actions.put(ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD, this::removeSelectedField);
		actions.put(ShortcutAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT, this::refreshSelectedDocument);
		for (Map.Entry<ShortcutAction, Runnable> action : actions.entrySet()) {
			if (action.getKey().getFirstAccelerator() == accelerator) {
				// Clearing doit keeps the widget from also handling the key just used.
				event.doit = false;
				action.getValue().run();
				return;
			}
		}
	}

	private void createQueryBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bar.setLayout(new GridLayout(2, false));
		queryToolbar = new QueryToolbar(bar, () -> { }, () -> collectionName);
		ToolBar toolBar = new ToolBar(bar, SWT.FLAT);
		ToolItem run = new ToolItem(toolBar, SWT.PUSH);
		run.setText("Run");
		run.setImage(ColorPalette.getImage(IconKey.Run));
		run.setToolTipText("Execute the query");
		run.addListener(SWT.Selection, e -> runQuery());
		// Runs last because it walks the bar's current children, which must already exist.
		listenForQueryKeys(bar);
	}

	/**
	 * Runs the query bar's copy and paste of the whole query on their keys, and the find on Enter.
	 */
	private void listenForQueryKeys(Composite parent) {
		// Recurses through the whole subtree. A Text gets Enter-to-run and the query copy and
		// paste keys. A QueryPanel, itself a Composite, also gets completion for this collection
		// and database before its own children are walked.
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				child.addListener(SWT.DefaultSelection, e -> runQuery());
				child.addListener(SWT.KeyDown, this::runQueryShortcut);
			} else if (child instanceof Composite) {
				if (child instanceof QueryPanel) {
					((QueryPanel) child).setCompletion(FindCompletion.create(new CollectionInfo(collectionName),
							SessionSettings.ofDatabase(getConnection(), databaseName)));
				}
				listenForQueryKeys((Composite) child);
			}
		}
	}

	private void runQueryShortcut(Event event) {
		// Same key normalisation as runShortcut; keys other than the two query shortcuts pass
		// through untouched.
		int key = Character.isLetter(event.keyCode) ? Character.toUpperCase(event.keyCode) : event.keyCode;
		int accelerator = (event.stateMask & SWT.MODIFIER_MASK) | key;
		if (ShortcutAction.COLLECTION_COPY_WHOLE_QUERY.getFirstAccelerator() == accelerator) {
			event.doit = false;
			queryToolbar.copyQuery();
		} else if (ShortcutAction.COLLECTION_PASTE_WHOLE_QUERY.getFirstAccelerator() == accelerator) {
			event.doit = false;
			queryToolbar.pasteFromClipboard();
		}
	}

	private void createActionBar(Composite parent) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem insert = new ToolItem(bar, SWT.PUSH);
		insert.setImage(ColorPalette.getImage(IconKey.DocumentAdd));
		insert.setToolTipText("Insert Document");
		insert.addSelectionListener(new InsertDocumentSelectionAdapter(this));
		ToolItem count = new ToolItem(bar, SWT.PUSH);
		count.setText("Count");
		count.setToolTipText("Count Documents");
		count.addListener(SWT.Selection, e -> countDocuments(true));
		ToolItem refresh = new ToolItem(bar, SWT.PUSH);
		refresh.setImage(ColorPalette.getImage(IconKey.Refresh));
		refresh.setToolTipText("Refresh View");
		refresh.addSelectionListener(new RefreshSelectionAdapter(this));
		createFindValueItem(bar).setEnabled(true);
		createReadOnlyLockItem(bar);
		addReadOnlyItems(insert);
	}

	/**
	 * Runs the find the query bar describes, from its first page.
	 */
	public void runQuery() {
		find(queryToolbar.getFilter(), queryToolbar.getProjection(), queryToolbar.getSort(), queryToolbar.getSkip(),
				queryToolbar.getLimit());
	}

	/**
	 * Sets the query bar and runs the find from its first page; an invalid part is reported and nothing runs.
	 */
	public void find(String filter, String projection, String sort, String skip, String limit) {
		// A disposed view, such as a tab closed before its restore ran, silently skips the find.
		if (isDisposed()) {
			return;
		}
		try {
			// Arguments are evaluated first, so an invalid skip or limit throws before the bar
			// changes. Bad JSON throws only after the bar already shows the new text.
			queryToolbar.setQuery(filter, projection, sort, number(skip), number(limit), false, null);
			// query is replaced only when filter, projection and sort all parse, and querySkip and
			// queryLimit only after that, so on error the last good query stays. For example, skip
			// "-5" fails with "Negative value: -5".
			query = new QueryDescriptor(databaseName, collectionName)
					.filter(parse(filter))
					.projection(parse(projection))
					.sort(parse(sort));
			querySkip = number(skip);
			queryLimit = number(limit);
			checkReadOnlyFromId();
		} catch (JsonParseException | BsonInvalidOperationException | NumberFormatException | ParseFailure e) {
			// Returning here leaves the running task and the shown results as they were.
			reportError("Invalid Query", e);
			return;
		}
		// The old task is cancelled before loadPage makes a new one current, so any late callback
		// of the old task fails the current-task check and is dropped.
		session.cancel(getCurrentTask());
		clearResults();
		// A new find always starts again from the first page.
		pageOffset = 0;
		loadPage(0, pageSize);
	}

	/**
	 * Runs a find given with numbers for skip and limit, 0 meaning none.
	 */
	public void find(String filter, String projection, String sort, int skip, int limit) {
		// Null texts and zero numbers both become empty text, meaning none; a negative number
		// still reaches number and is rejected there.
		find(filter == null ? "" : filter, projection == null ? "" : projection, sort == null ? "" : sort,
				skip == 0 ? "" : String.valueOf(skip), limit == 0 ? "" : String.valueOf(limit));
	}

	/**
	 * Puts the document into the query bar as the filter and finds it, as the value search's result does when it is
	 * opened in its collection.
	 */
	public void insertDocument(String json) {
		// This overload only runs a find. It differs from the no-argument insertDocument that the
		// shortcut map binds.
		find(json, "", "", 0, 0);
	}

	/**
	 * Shows the results in the view; a collection tab holds one result, index 0.
	 */
	public void showView(SettingsViewType view, int resultIndex) {
		// Any other type, null included, shows the tree; resultIndex is not read.
		if (view == SettingsViewType.TABLE_VIEW) {
			showTableView(false);
		} else if (view == SettingsViewType.JSON_VIEW) {
			showJsonView(false);
		} else {
			showTreeView(false);
		}
	}

	/**
	 * The documents of the page shown.
	 */
	public List<Document2> getDocuments() {
		return viewContainer.getDocuments().getDocuments();
	}

	private static Document parse(String json) {
		// Blank text yields null rather than an empty document. Malformed JSON makes
		// Document.parse throw JsonParseException, which find reports.
		return json == null || json.isBlank() ? null : Document.parse(json);
	}

	private static int number(String text) {
		// Surrounding spaces are allowed, so " 10 " gives 10. Non-digits, or a number beyond int
		// range such as "3000000000", throw NumberFormatException.
		int value = text == null || text.isBlank() ? 0 : Integer.parseInt(text.trim());
		if (value < 0) {
			throw new NumberFormatException("Negative value: " + value);
		}
		return value;
	}

	/**
	 * Reads the page at {@code skip} (counted within the query's own skip and limit) from the server; the result
	 * arrives through {@link #onResult}.
	 */
	@Override
	public void loadPage(int skip, int limit) {
		if (query == null) {
			return;
		}
		// The rows still allowed by the query's limit. With limit 100 and page skip 80, remaining
		// is 20; at skip 100 it is 0, and the page is shown without a server call. With no limit
		// it stays 0 and is passed on as is.
		int remaining = queryLimit > 0 ? queryLimit - skip : 0;
		if (queryLimit > 0 && remaining <= 0) {
			displayPage(skip, limit);
			return;
		}
		query.close();
		// The server skip is the query's skip plus the page's: querySkip 10 and page skip 50 give
		// 60.
		query.skip(querySkip + skip).limit(remaining);
		ResultSet task = new ResultSet(query);
		// The task becomes current before the thread starts, so the callbacks' identity check can
		// match it.
		setCurrentTask(task);
		startTime = LocalDateTime.now();
		PageCallback callback = new PageCallback() {
			@Override
			public void onComplete(ProfilerFailure result) {
				result.applyTo(task);
				session.finished(task);
				// Callbacks arrive on the worker thread. The result is applied and the session
				// told first, and the UI update is posted and skipped if a newer find or page load
				// has since replaced this task.
				asyncExecOnUiThread(() -> {
					if (getCurrentTask() == task) {
						onResult(result, true);
						stopBusy();
					}
				});
			}

			@Override
			public void onAborted(ProfilerFailure result) {
				session.finished(task);
				asyncExecOnUiThread(() -> {
					if (getCurrentTask() == task) {
						stopBusy();
					}
				});
			}

			@Override
			public void onFailure(ProfilerFailure result, Throwable reason) {
				session.finished(task);
				asyncExecOnUiThread(() -> {
					if (getCurrentTask() == task) {
						onOperationFailed("Query Failed", reason);
					}
				});
			}
		};
		showStatusDelayed("Loading documents", true, true);
		cancelOnClose = true;
		// A RuntimeException is passed to onFailure with a null result. Otherwise FutureTask would
		// keep it and the view would never learn of the failure.
		FutureTask<Void> future = new FutureTask<>(() -> {
			try {
				new PageLoadTask(getConnection(), query, skip, limit, skip, callback).run();
			} catch (RuntimeException e) {
				callback.onFailure(null, e);
			}
		}, null);
		// The future is registered before its thread starts, so a session cancel can reach it from
		// the start.
		session.register(task, future);
		new NamedThread(future, "Find " + query.getFullName()).start();
	}

	@Override
	public void reloadPage(int skip, int limit) {
		// Old rows are cleared first so the page is filled only by the new load.
		clearResults();
		loadPage(skip, limit);
	}

	@Override
	protected ResultSet createCountTask(boolean showDialog, Callback callback) throws Exception {
		// A count before any find counts the whole collection and keeps this unfiltered descriptor
		// as the query.
		if (query == null) {
			query = new QueryDescriptor(databaseName, collectionName);
		}
		// The thread uses this local reference, so a later find that replaces query does not
		// change what this count filters on.
		QueryDescriptor counted = query;
		ResultSet task = new ResultSet(counted);
		// Skip and limit mirror the find so the count matches the rows it returns. For example,
		// 250 matches with skip 10 and limit 100 count as 100.
		CountOptions options = new CountOptions().skip(querySkip);
		if (queryLimit > 0) {
			options.limit(queryLimit);
		}
		FutureTask<Void> future = new FutureTask<>(() -> {
			Object count;
			try {
				count = getConnection().getDatabase(databaseName).getCollection(collectionName)
						.countDocuments(counted.getFilter(), options);
			} catch (RuntimeException e) {
				// Both the count and any error go back on the UI thread as (task, count, error),
				// with the unused one null.
				asyncExecOnUiThread(() -> callback.accept(task, null, e));
				return;
			}
			asyncExecOnUiThread(() -> callback.accept(task, count, null));
		}, null);
		session.register(task, future);
		new NamedThread(future, "Count " + counted.getFullName()).start();
		return task;
	}

	public QueryToolbar getQueryToolbar() {
		return queryToolbar;
	}

	@Override
	public String getQueryText() {
		// A blank filter, or no bar yet, is shown as "{}".
		return queryToolbar == null || queryToolbar.getFilter().isBlank() ? "{}" : queryToolbar.getFilter();
	}

	@Override
	public int getQuerySkip() {
		return querySkip;
	}

	@Override
	public int getQueryLimit() {
		return queryLimit;
	}

	@Override
	protected void updateTitle() {
		showCollectionName();
	}

	/**
	 * Clears the query bar and shows the view type set in the preferences.
	 */
	@Override
	protected void resetLayout() {
		// The bar is cleared without running it, so the shown results stay until the next find.
		queryToolbar.setQuery("{}", "", "", 0, 0, false, null);
		selectViewType(AppSettings.getInstance().getViewType());
	}

	/**
	 * Shows the AI helper below the results, on this tab's collection, or hides it; the panel is built the first
	 * time. Its close and pop out/in buttons toggle it too.
	 */
	public void toggleAiHelper() {
		// The helper is built the first time and rebuilt once disposed. Otherwise its visibility
		// just flips.
		if (aiHelper == null || aiHelper.isDisposed()) {
			aiHelper = AiHelpComposite.create(this, null, this::toggleAiHelper, this);
			aiHelper.setSource(getConnection(), databaseName, collectionName);
			aiHelper.updateSourceLabel();
		} else {
			aiHelper.setVisible(!aiHelper.getVisible());
		}
		((GridData) aiHelper.getLayoutData()).exclude = !aiHelper.getVisible();
		layout(true, true);
	}

	@Override
	public SettingsMap saveState() {
		// Saves the query bar texts rather than the parsed query, so restoring parses them again.
		// The keys match those the state constructor reads.
		CollectionTabState state = new CollectionTabState();
		saveConnectionSettings(state);
		state.put("database", databaseName);
		state.put("collection", collectionName);
		state.put("filter", queryToolbar.getFilter());
		state.put("projection", queryToolbar.getProjection());
		state.put("sort", queryToolbar.getSort());
		state.put("skip", queryToolbar.getSkip());
		state.put("limit", queryToolbar.getLimit());
		// A popped-out helper is saved even when hidden in this tab.
		if (aiHelper != null && !aiHelper.isDisposed() && (aiHelper.getVisible() || aiHelper.isPoppedOut())) {
			state.put(AiHelpComposite.getSubordinateStateKey(), aiHelper.getState());
		}
		return state;
	}

	public AiHelpComposite getAiHelper() {
		return aiHelper;
	}

	/**
	 * A collection tab has no visual query builder; the menu offers none.
	 */
	@Override
	protected void toggleQueryBuilder() {
	}
}
