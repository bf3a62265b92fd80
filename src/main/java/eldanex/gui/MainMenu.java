/*
 * Builds the menu bar of one window, either the main window or a window of detached tabs, and
 * wires each item to the main window or the selected tab. Every keyed item goes through addItem,
 * which stores its ShortcutAction as item data. When the item has a listener, addItem also
 * registers a shortcut that fires the item's Selection event. showKeyOnly then removes the item's
 * claim on its keys, so the selected tab handles them. Items that act on tab content find the
 * selected tab of the main window's folder each time they run. A change to the key bindings
 * setting runs showKeys over the whole bar, which rewrites every key label and accelerator.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.auth.AccountDetails;
import t3.common.license.dialogs.LicenseStatusDialog;
import t3.eldanex.gui.bookmarks.BookmarkAware;
import t3.eldanex.gui.gridfs.GridFsViewTab;
import t3.eldanex.gui.indexes.EditorSupportBase;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.server.InvalidServerAddressException;
import t3.utils.connman.server.ServerAddress;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.keymap.ShortcutAction;
import t3.utils.keymap.ShortcutRegistry;
import t3.utils.script.ScriptFileActions;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import t3.eldanex.gui.view.ImportController;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.tree.IndexNode;
import t3.utils.tutorial.TutorialType;
import utils.docsview.AbstractDocumentResultsView;
import utils.docsview.CollectionResultsView;
import utils.docsview.CopyMode;

/**
 * The main window's menu bar. Items whose screens are not part of the program yet are shown disabled.
 */
public class MainMenu
{
	/**
	 * Index i holds the key of the i-th saved connection in name order. The length of this array
	 * limits the Quick Connect menu to nine entries.
	 */
	private static final ShortcutAction[] QUICK_CONNECT = { ShortcutAction.QUICK_CONNECT_1, ShortcutAction.QUICK_CONNECT_2,
			ShortcutAction.QUICK_CONNECT_3, ShortcutAction.QUICK_CONNECT_4, ShortcutAction.QUICK_CONNECT_5,
			ShortcutAction.QUICK_CONNECT_6, ShortcutAction.QUICK_CONNECT_7, ShortcutAction.QUICK_CONNECT_8,
			ShortcutAction.QUICK_CONNECT_9 };

	/**
	 * Item data set on the items that take their action's keys.
	 */
	private static final String TAKES_KEYS = "takesKeys";

	final MainWindow appWindow;
	/**
	 * For the main window this is its primary folder composite; for a detached window it is the
	 * owner of that window's folder. Close Tab, Next and Previous Tab, Open File, Save File As and
	 * Save File act on this dock.
	 */
	final DockManager dock;
	/**
	 * updateQuickConnect clears and refills this menu each time it runs.
	 */
	private final Menu quickConnectMenu;
	/**
	 * Kept so that updateItems can enable or disable Refresh after the constructor has finished.
	 */
	private final MenuItem refreshItem;

	MainMenu(MainWindow appWindow, Menu bar, DockManager dock)
	{
		this.appWindow = appWindow;
		this.dock = dock;

		Menu file = addMenu(bar, "&File");
		addItem(file, "&Connect...", ShortcutAction.MAIN_MENU_FILE_CONNECT,
				new RunnableSelectionAdapter(() -> appWindow.openConnectionManager("fileMenu")));
		// The field must be assigned before updateQuickConnect runs, because that method clears
		// and fills this menu.
		quickConnectMenu = addCascade(file, "&Quick Connect").getMenu();
		updateQuickConnect();
		MenuUtils.addSeparator(file);
		addItem(file, "Open &IntelliShell", ShortcutAction.MAIN_MENU_FILE_OPEN_INTELLISHELL, new ShellMenuOpenListener(this));
		addItem(file, "Open &SQL Query", ShortcutAction.MAIN_MENU_FILE_OPEN_SQL, new RunnableSelectionAdapter(() -> appWindow.openSqlQuery()));
		addItem(file, "Open &Tasks", ShortcutAction.MAIN_MENU_FILE_OPEN_TASKS, new RunnableSelectionAdapter(appWindow::openTaskManager));
		addItem(file, "&Open File...", ShortcutAction.MAIN_MENU_FILE_OPEN_FILE,
				new RunnableSelectionAdapter(() -> ScriptFileActions.openFromTab(dock.getActiveFolder())));
		addItem(file, "&Save File", ShortcutAction.MAIN_MENU_FILE_SAVE_FILE, new SaveTabListener(this));
		addItem(file, "Save File &As...", ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS,
				new RunnableSelectionAdapter(() -> ScriptFileActions.saveAsTab(dock)));
		MenuUtils.addSeparator(file);
		// Closes the main window's shell, even when the menu belongs to a detached window.
		addItem(file, "E&xit", ShortcutAction.MAIN_MENU_FILE_EXIT,
				new RunnableSelectionAdapter(() -> MainWindow.getShell().close()));

		Menu edit = addMenu(bar, "&Edit");
		// The Edit copy and paste items use addViewItem, so a click does nothing unless the
		// selected tab shows a document results view.
		addViewItem(edit, "Copy Value as Text", ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT, v -> v.copySelection(CopyMode.VALUE_AS_TEXT));
		addViewItem(edit, "Copy Value", ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE, v -> v.copySelection(CopyMode.VALUE));
		addViewItem(edit, "Copy Field", ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD, v -> v.copySelection(CopyMode.FIELD));
		addViewItem(edit, "Copy Path", ShortcutAction.MAIN_MENU_EDIT_COPY_PATH, v -> v.copySelection(CopyMode.PATH));
		addViewItem(edit, "Copy Document", ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT, AbstractDocumentResultsView::copyDocuments);
		addViewItem(edit, "Paste Documents", ShortcutAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS, AbstractDocumentResultsView::paste);
		MenuUtils.addSeparator(edit);
		addItem(edit, "&Preferences...", ShortcutAction.MAIN_MENU_EDIT_PREFERENCES,
				new RunnableSelectionAdapter(() -> appWindow.getOptionsDialog().show(true)));

		Menu view = addMenu(bar, "&View");
		// With false, the tab's content may still refuse to close, for example after its save
		// prompt; with true, the tab closes without asking.
		addItem(view, "Close Tab", ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB, new RunnableSelectionAdapter(() -> closeActiveTab(false)));
		addItem(view, "Close Tab Without Prompt", ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT,
				new RunnableSelectionAdapter(() -> closeActiveTab(true)));
		// A step of +1 or -1 moves through the active folder's tabs and wraps around at either
		// end.
		addItem(view, "Next Tab", ShortcutAction.MAIN_MENU_VIEW_NEXT_TAB, new RunnableSelectionAdapter(() -> selectTab(1)));
		addItem(view, "Previous Tab", ShortcutAction.MAIN_MENU_VIEW_PREVIOUS_TAB, new RunnableSelectionAdapter(() -> selectTab(-1)));
		MenuUtils.addSeparator(view);
		addViewItem(view, "Tree View", ShortcutAction.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, v -> v.showTreeView(true));
		addViewItem(view, "Table View", ShortcutAction.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, v -> v.showTableView(true));
		addViewItem(view, "JSON View", ShortcutAction.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, v -> v.showJsonView(true));
		MenuUtils.addSeparator(view);
		refreshItem = addItem(view, "&Refresh", ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW,
				new AppWindowSelectionAdapter(new AppWindowContext(appWindow)));
		// These items have no action, so their text shows no key and they register no shortcut.
		addItem(view, "Show Connection Tree", null, new ToggleListener(this));
		addItem(view, "Show My Resources", null,
				new RunnableSelectionAdapter(() -> appWindow.setResourcesPaneVisible(!appWindow.getResourcesPane().isVisible())));
		addItem(view, "Pop Out My Resources", null, new RunnableSelectionAdapter(appWindow::popOutResourcesPane));
		addItem(view, "Toggle Global Toolbar", ShortcutAction.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR,
				new RunnableSelectionAdapter(() -> appWindow.getToolbar().toggle()));

		Menu query = addMenu(bar, "&Query");
		addItem(query, "Load Query...", ShortcutAction.MAIN_MENU_QUERY_LOAD_QUERY,
				new RunnableSelectionAdapter(() -> appWindow.loadQuery()));
		// The key of Save Query is also GridFS Save File, which the GridFS tab handles: shown, not taken.
		showKeyOnly(addItem(query, "Save Query", ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY,
				new RunnableSelectionAdapter(() -> saveQuery(false))));
		// Like Save Query, this item shows its key but does not take it.
		showKeyOnly(addItem(query, "Save Query As...", ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY_AS,
				new RunnableSelectionAdapter(() -> saveQuery(true))));

		Menu task = addMenu(bar, "&Task");
		// A null listener leaves the item disabled. Its key is still shown, but it gets no
		// accelerator and no shortcut.
		addItem(task, "Load Task...", ShortcutAction.MAIN_MENU_TASK_LOAD_TASK, null);
		addItem(task, "Save Task", ShortcutAction.MAIN_MENU_TASK_SAVE_TASK, null);
		addItem(task, "Save Task As...", ShortcutAction.MAIN_MENU_TASK_SAVE_TASK_AS, null);

		Menu collection = addMenu(bar, "&Collection");
		addItem(collection, "Open Collection Tab", ShortcutAction.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedCollection()));
		// If openSelectedFieldTree returns false, openOnSelectedCollection tells the user to
		// select a collection first.
		addItem(collection, "Field Tree...", null, new RunnableSelectionAdapter(() -> appWindow.openOnSelectedCollection("Field Tree",
				appWindow.getSidePanel().getTreeController()::openSelectedFieldTree)));
		addItem(collection, "Analyze Schema", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedSchema()));
		addItem(collection, "Compare...", null, new RunnableSelectionAdapter(appWindow::openCompare));
		addItem(collection, "Migration to SQL...", null, new RunnableSelectionAdapter(() -> appWindow.openOnSelectedCollection("Migration to SQL",
				appWindow.getSidePanel().getTreeController()::openSelectedMigrationToSql)));
		addItem(collection, "Migration from SQL...", null, new RunnableSelectionAdapter(() -> ImportController.open(appWindow)));
		addItem(collection, "Collection History", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedHistory()));
		addItem(collection, "Open Aggregation Editor", ShortcutAction.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR,
				new RunnableSelectionAdapter(() -> appWindow.openOnSelectedCollection("Aggregation Editor",
						appWindow.getSidePanel().getTreeController()::openSelectedAggregation)));
		addItem(collection, "Open Map-Reduce", ShortcutAction.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE, null);
		// Unlike addViewItem, this item keeps its keys. It only does something when the selected
		// tab's control is a CollectionResultsView.
		addItem(collection, "Toggle AI Helper", ShortcutAction.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER,
				onSelectedTab(CollectionResultsView.class, CollectionResultsView::toggleAiHelper));
		addViewItem(collection, "Insert Document...", ShortcutAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT, AbstractDocumentResultsView::insertDocument);
		addViewItem(collection, "Update Dialog...", ShortcutAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG, v -> v.showUpdateDialog(false));
		addViewItem(collection, "Remove Dialog...", ShortcutAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG, v -> v.showDeleteDialog(false));
		addItem(collection, "Copy Collection", ShortcutAction.MAIN_MENU_COLLECTION_COPY, null);
		addItem(collection, "Clear Collection", ShortcutAction.MAIN_MENU_COLLECTION_CLEAR, null);
		addItem(collection, "Drop Collection", ShortcutAction.MAIN_MENU_COLLECTION_DROP, null);

		Menu database = addMenu(bar, "&Database");
		addItem(database, "Add Collection...", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().addCollectionToSelectedDatabase()));
		addItem(database, "Copy Databases", ShortcutAction.MAIN_MENU_DATABASE_COPY_DATABASES, null);
		addItem(database, "Paste Databases", ShortcutAction.MAIN_MENU_DATABASE_PASTE_DATABASES, null);
		addItem(database, "Paste Collections", ShortcutAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS, null);
		addItem(database, "Drop Database", ShortcutAction.MAIN_MENU_DATABASE_DROP, null);
		addItem(database, "Open GridFS", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedGridFs()));
		addItem(database, "Query Profiler", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedProfiler()));

		Menu document = addMenu(bar, "D&ocument");
		// View Document and the editing items are passed separately, together with the menu, to
		// DocsMenuListener.
		DocsMenuSelection docsSelection = new DocsMenuSelection(
				addViewItem(document, "View Document", ShortcutAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT, AbstractDocumentResultsView::viewDocument));
		DocsMenuActions docsActions = new DocsMenuActions(
				addViewItem(document, "Edit Document", ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT, AbstractDocumentResultsView::editDocument),
				addViewItem(document, "Edit Value", ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE, AbstractDocumentResultsView::editValue),
				addViewItem(document, "Add Field", ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD, AbstractDocumentResultsView::addField),
				addViewItem(document, "Rename Field", ShortcutAction.MAIN_MENU_DOCUMENT_RENAME_FIELD, AbstractDocumentResultsView::renameSelectedField),
				addViewItem(document, "Remove Field", ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD, AbstractDocumentResultsView::removeSelectedField),
				addViewItem(document, "Remove Document", ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT, AbstractDocumentResultsView::deleteDocument),
				addViewItem(document, "Remove Documents", ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS, AbstractDocumentResultsView::removeSelectedItems));
		document.addMenuListener(new DocsMenuListener(new DocsMenuOwner(appWindow), document, docsActions, docsSelection));

		Menu gridFs = addMenu(bar, "&GridFS");
		// Each GridFS item acts only when the selected tab is a GridFsViewTab, and that tab
		// handles the key.
		addGridFsItem(gridFs, "View File", ShortcutAction.MAIN_MENU_GRIDFS_VIEW_FILE, GridFsViewTab::viewSelected);
		addGridFsItem(gridFs, "Add File...", ShortcutAction.MAIN_MENU_GRIDFS_ADD_FILE, GridFsViewTab::addFiles);
		addGridFsItem(gridFs, "Save File...", ShortcutAction.MAIN_MENU_GRIDFS_SAVE_FILE, GridFsViewTab::saveSelectedToDisk);
		addGridFsItem(gridFs, "Rename File", ShortcutAction.MAIN_MENU_GRIDFS_RENAME_FILE, GridFsViewTab::renameSelected);
		addGridFsItem(gridFs, "Edit Metadata", ShortcutAction.MAIN_MENU_GRIDFS_EDIT_META_DATA, GridFsViewTab::editMetadata);
		addGridFsItem(gridFs, "Remove File", ShortcutAction.MAIN_MENU_GRIDFS_REMOVE_FILE, GridFsViewTab::removeSelected);
		addItem(gridFs, "Copy Bucket", ShortcutAction.MAIN_MENU_GRIDFS_COPY, null);
		addItem(gridFs, "Drop Bucket", ShortcutAction.MAIN_MENU_GRIDFS_DROP, null);

		Menu index = addMenu(bar, "&Index");
		addItem(index, "Manage Indexes...", null,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().openSelectedIndexes()));
		addItem(index, "Edit Index", ShortcutAction.MAIN_MENU_INDEX_EDIT, null);
		// Their keys (Ctrl+C, Delete) are shown but not taken from the window, so text fields and views keep them.
		showKeyOnly(addItem(index, "Copy Index", ShortcutAction.MAIN_MENU_INDEX_COPY,
				new RunnableSelectionAdapter(() -> appWindow.getSidePanel().getTreeController().copySelectedIndex())));
		showKeyOnly(addItem(index, "Drop Index", ShortcutAction.MAIN_MENU_INDEX_DROP, new RunnableSelectionAdapter(this::dropSelectedIndex)));

		// The Tools and Window menus are created here, but their controllers fill them.
		new ToolsMenuController(appWindow, addMenu(bar, "&Tools"));
		new WindowContext(appWindow, addMenu(bar, "&Window"));

		Menu help = addMenu(bar, "&Help");
		Menu tutorials = addCascade(help, "&Tutorials").getMenu();
		// Adds one item per TutorialType. The main folder is looked up when the item is clicked,
		// so the tutorial opens in the current folder.
		for (TutorialType tutorial : TutorialType.values())
		{
			addItem(tutorials, tutorialLabel(tutorial), null,
					new RunnableSelectionAdapter(() -> tutorial.createInAppTutorialTab(appWindow.getMainFolder())));
		}
		addItem(help, "What's New", null, new RunnableSelectionAdapter(() -> WhatsNewPage.open(appWindow.getMainFolder())));
		// A ColorMenuItem is used instead of addItem, so it has no action and no key. Its listener
		// is also given the item itself.
		ColorMenuItem updates = new ColorMenuItem(help, SWT.PUSH);
		updates.setText("Check for Updates...");
		updates.addSelectionListener(new ManualUpdateCheckListener(this, updates));
		addItem(help, "&Licence...", null, new RunnableSelectionAdapter(() -> LicenseStatusDialog.open(appWindow.getShell())));
		MenuItem signIn = addItem(help, "Sign &In...", null, new RunnableSelectionAdapter(this::signIn));
		MenuItem signOut = addItem(help, "Sign &Out", null, new RunnableSelectionAdapter(AccountManager.INSTANCE::signOut));
		// Runs each time Help opens, so the sign-in items reflect the current account. For
		// example, when an account is signed in, Sign In is disabled and Sign Out shows the
		// account's email in brackets.
		help.addListener(SWT.Show, e -> {
			AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
			signIn.setEnabled(account == null);
			signOut.setEnabled(account != null);
			signOut.setText(account == null ? "Sign &Out" : "Sign &Out (" + account.getEmail() + ")");
		});
		MenuUtils.addSeparator(help);
		addItem(help, "&About", null, new AboutSelectionAdapter(appWindow::getContentArea));
		// Any change to the key bindings rewrites every key label and accelerator in this bar.
		AppSettings.getInstance().addListener(AppSettings.KEY_BINDINGS, keys -> showKeys(bar), bar);
	}

	/**
	 * Opens the sign-in page in the browser; the account is signed in once the page hands the code back.
	 */
	private void signIn()
	{
		// Exceptions thrown while starting the sign-in are shown in a dialog. A failure of the
		// returned future is only logged.
		try
		{
			AccountManager.INSTANCE.signIn().whenComplete((account, e) -> {
				if (e != null)
				{
					Logger.warn(e, "Sign-in failed");
				}
				else
				{
					Logger.info("Signed in as {}", account.getEmail());
				}
			});
		}
		catch (Exception e)
		{
			MessageDialogs.showError(appWindow.getShell(), "Sign In", e);
		}
	}

	/**
	 * The menu text of a tutorial, e.g. "Migration to SQL" for MIGRATION_TO_SQL.
	 */
	private static String tutorialLabel(TutorialType tutorial)
	{
		String words = tutorial.name().toLowerCase(Locale.ROOT).replace('_', ' ').replace("sql", "SQL");
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/**
	 * Saves the query of the selected tab: a SQL query tab saves it (or as a new one), a collection or value search
	 * tab opens its query bar's history and saved queries window.
	 */
	private void saveQuery(boolean as)
	{
		// With no main folder, or no selected tab, the control is null, and neither instanceof
		// check matches.
		DockTabItem tab = appWindow.getMainFolder() == null ? null : appWindow.getMainFolder().getSelectedDTab();
		Control control = tab == null ? null : tab.getControl();
		// A BookmarkAware tab takes priority over a tab with a query bar. Only this branch tells
		// Save from Save As.
		if (control instanceof BookmarkAware)
		{
			if (as)
			{
				((BookmarkAware) control).saveQueryAs();
			}
			else
			{
				((BookmarkAware) control).saveQuery();
			}
		}
		else if (appWindow.getSelectedQueryToolbar() != null)
		{
			// The query bar branch runs the same call for both Save Query and Save Query As.
			appWindow.getSelectedQueryToolbar().saveQuery();
		}
	}

	/**
	 * Drops the index selected in the connection tree in the index manager of its collection, which asks first.
	 */
	private void dropSelectedIndex()
	{
		// Nothing happens unless the tree selection is an index node.
		Object selected = appWindow.getSidePanel().getTreeController().getSelectedElement();
		if (selected instanceof IndexNode)
		{
			IndexNode node = (IndexNode) selected;
			// The index must be selected before deleteSelected runs, because deleteSelected acts
			// on the manager's selection.
			EditorSupportBase manager = EditorSupportBase.open(node.getConnection(), node.getDatabaseName(), node.getCollectionName());
			manager.selectIndex(node.getIndexName());
			manager.deleteSelected();
		}
	}

	/**
	 * Adds an item that runs the action on the selected tab when it is a GridFS tab. As with the view items, the
	 * tab handles its key.
	 */
	private void addGridFsItem(Menu menu, String text, ShortcutAction action, Consumer<GridFsViewTab> run)
	{
		// The listener is built by onSelectedTab, so nothing happens when the selected tab is not
		// a GridFS tab.
		showKeyOnly(addItem(menu, text, action, onSelectedTab(GridFsViewTab.class, run)));
	}

	/**
	 * Adds an item that runs the action on the results view of the selected tab, when that tab shows one. Its key
	 * is shown but not taken from the window: the view handles it, so text fields keep keys such as Ctrl+C.
	 */
	private MenuItem addViewItem(Menu menu, String text, ShortcutAction action, Consumer<AbstractDocumentResultsView> run)
	{
		// Returns the item so that callers such as the Document menu can keep a reference to it.
		return showKeyOnly(addItem(menu, text, action, onSelectedTab(AbstractDocumentResultsView.class, run)));
	}

	/**
	 * Runs the action on the control of the selected tab when it is of the type.
	 */
	private <T> SelectionListener onSelectedTab(Class<T> type, Consumer<T> run)
	{
		// The tab is looked up each time the item runs, not when it is built, so the item follows
		// the tab selected at that moment.
		return new RunnableSelectionAdapter(() -> {
			DockTabItem tab = appWindow.getMainFolder() == null ? null : appWindow.getMainFolder().getSelectedDTab();
			// isInstance is false for a null control, so a tab without a control is skipped.
			if (tab != null && type.isInstance(tab.getControl()))
			{
				run.accept(type.cast(tab.getControl()));
			}
		});
	}

	private static Menu addMenu(Menu bar, String text)
	{
		// Adds a top-level entry to the bar and returns its dropdown menu.
		return addCascade(bar, text).getMenu();
	}

	private static MenuItem addCascade(Menu parent, String text)
	{
		// Each cascade item gets its own Menu; the item is returned so that callers can get that
		// submenu.
		MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return item;
	}

	/**
	 * Adds an item showing the action's key; with no listener the item is disabled and takes no key. Otherwise it
	 * takes the first key as its accelerator, and each further key of the action through the program's shortcuts
	 * while its window is active.
	 */
	private static MenuItem addItem(Menu menu, String text, ShortcutAction action, SelectionListener listener)
	{
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		// The action is stored before anything else, because showKey and showKeys read it back
		// from the item data. It can be null.
		item.setData(action);
		if (listener == null)
		{
			item.setEnabled(false);
		}
		else
		{
			if (action != null)
			{
				// This flag is checked at every trigger, so showKeyOnly can switch off an item's
				// shortcut after this registration.
				item.setData(TAKES_KEYS, Boolean.TRUE);
				// The shortcut fires only while the item still exists, still takes keys, is
				// enabled, and sits in the active shell. Because of the shell check, each window's
				// menu reacts only inside its own window.
				ShortcutRegistry.INSTANCE.getShortcutTable().forAction(action)
						.enabledWhen(() -> !item.isDisposed() && item.getData(TAKES_KEYS) != null && item.isEnabled()
								&& item.getParent().getShell() == item.getDisplay().getActiveShell())
						.onTrigger(() -> {
							// Sends a Selection event, so the shortcut runs the same listener a
							// click would.
							item.notifyListeners(SWT.Selection, new Event());
							return false;
						});
			}
			item.addSelectionListener(listener);
		}
		// Runs for every item, enabled or not, so disabled items still show their key.
		showKey(item, text);
		return item;
	}

	/**
	 * Shows the first key of the item's action after the text, and makes it the accelerator of an item that takes
	 * its keys.
	 */
	private static void showKey(MenuItem item, String text)
	{
		// An item that takes its keys always has an action, because addItem sets TAKES_KEYS only
		// when the action is not null. This is why getFirstAccelerator is not reached with a null
		// action.
		ShortcutAction action = (ShortcutAction) item.getData();
		String key = action == null ? "" : action.formatFirstKeyCombination();
		// If the action has no key, or there is no action, only the text is shown. Otherwise the
		// key follows after a tab, as in "Text\tKey".
		item.setText(key.isEmpty() ? text : text + "\t" + key);
		if (item.getData(TAKES_KEYS) != null)
		{
			item.setAccelerator(action.getFirstAccelerator());
		}
	}

	/**
	 * Shows the keys as saved now on the items of the menu and its submenus.
	 */
	private static void showKeys(Menu menu)
	{
		for (MenuItem item : menu.getItems())
		{
			// Cascade items have no action of their own, so the method descends into their
			// submenus.
			if (item.getMenu() != null)
			{
				showKeys(item.getMenu());
			}
			else if (item.getData() instanceof ShortcutAction)
			{
				// Splitting on the tab drops the old key label before the new one is added. An
				// item cleared by showKeyOnly keeps no accelerator, because its TAKES_KEYS flag is
				// gone.
				showKey(item, item.getText().split("\t")[0]);
			}
		}
	}

	/**
	 * Lets the item show its action's key without taking it: the view of the selected tab handles the key.
	 */
	private static MenuItem showKeyOnly(MenuItem item)
	{
		// Clearing the flag switches off the shortcut registered in addItem, and keeps showKey
		// from setting the accelerator again later.
		item.setData(TAKES_KEYS, null);
		// Removes the accelerator that showKey set during addItem.
		item.setAccelerator(0);
		return item;
	}

	/**
	 * Fills File > Quick Connect with the first nine saved connections, each on its quick connect key.
	 */
	void updateQuickConnect()
	{
		// Clears the old entries first, so repeated calls do not pile up items.
		MenuUtils.clear(quickConnectMenu);
		List<Connection2> saved = getSavedConnections();
		// The key index advances even when a connection is skipped. For example, if the second
		// connection has no host, QUICK_CONNECT_2 goes unused and the third connection still gets
		// QUICK_CONNECT_3.
		for (int i = 0; i < saved.size() && i < QUICK_CONNECT.length; i++)
		{
			Connection2 connection = saved.get(i);
			try
			{
				// Only the first host is used. An empty host list throws
				// IndexOutOfBoundsException, and that connection is skipped.
				ServerAddress address = ServerAddress.parse(connection.getHosts().get(0));
				addItem(quickConnectMenu, connection.getDisplayName(), QUICK_CONNECT[i], new WindowBindListener(this, address));
			}
			catch (InvalidServerAddressException | IndexOutOfBoundsException e)
			{
				Logger.debug(e, "No quick connect for {}", connection.getDisplayName());
			}
		}
		// When no entry could be added, a disabled placeholder item takes its place.
		if (quickConnectMenu.getItemCount() == 0)
		{
			addItem(quickConnectMenu, "(no saved connections)", null, null);
		}
	}

	/**
	 * The saved connections (not groups), by name.
	 */
	static List<Connection2> getSavedConnections()
	{
		List<Connection2> saved = new ArrayList<>();
		for (ConnectionInfo entry : ConnectionManager.getInstance().connections().getAll())
		{
			// Temporary connections, such as those bindServer creates for a quick connect to an
			// address, are left out along with groups.
			if (!entry.isGroup() && !entry.isTemporary())
			{
				// Assumes that every entry which is not a group is a Connection2.
				saved.add((Connection2) entry);
			}
		}
		// Sorted without regard to case, so "alpha" comes before "Beta".
		saved.sort(Comparator.comparing(Connection2::getDisplayName, String.CASE_INSENSITIVE_ORDER));
		return saved;
	}

	/**
	 * The connect menu of the toolbar and the connection tree: each saved connection, then the connection manager.
	 */
	static void fillConnectMenu(MainWindow appWindow, Menu menu, String origin)
	{
		// Each item keeps only the connection's id, and openConnection opens the connection by
		// that id when the item is clicked.
		for (Connection2 connection : getSavedConnections())
		{
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(connection.getDisplayName());
			item.addSelectionListener(new RunnableSelectionAdapter(() -> appWindow.openConnection(connection.getId())));
		}
		// The separator is added only when the menu already has items, whether saved connections
		// or items it held before.
		if (menu.getItemCount() > 0)
		{
			MenuUtils.addSeparator(menu);
		}
		MenuItem manager = new MenuItem(menu, SWT.PUSH);
		manager.setText("Connection Manager...");
		// The origin is passed on to openConnectionManager, which logs it.
		manager.addSelectionListener(new RunnableSelectionAdapter(() -> appWindow.openConnectionManager(origin)));
	}

	/**
	 * Closes the active tab of the dock; unless forced, only when its content agrees (e.g. after the save prompt).
	 */
	private void closeActiveTab(boolean force)
	{
		// If the dock has no active tab, nothing happens.
		DockTabItem tab = dock.getActiveTab();
		if (tab != null)
		{
			tab.close(force);
		}
	}

	/**
	 * Activates the tab the step away from the selected one in the active folder, wrapping around.
	 */
	private void selectTab(int step)
	{
		TabFolder folder = dock.getActiveFolder();
		int count = folder.getItemCount();
		// With no tabs, nothing happens, so the modulo never divides by zero.
		if (count > 0)
		{
			((DockTabItem) folder.getItem((folder.getSelectionIndex() + step + count) % count)).activate(true);
		}
	}

	/**
	 * Enables Refresh when the connection tree shows a connection.
	 */
	void updateItems()
	{
		// MainWindow.updateActions calls this on the main window's menu, and MainWindow.refresh
		// schedules that call on the UI thread.
		refreshItem.setEnabled(!appWindow.getSidePanel().getTreeController().getConnections().isEmpty());
	}
}
