package eldanex.gui;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.compare.results.CompareDialog;
import app.compare.results.TaskRunner;
import app.utils.ScriptableControl;
import eldanex.gui.resources.MyResourcesPane;
import eldanex.gui.resources.ResourceDialog;
import t3.eldanex.gui.bookmarks.CustomColorListener;
import t3.eldanex.gui.input.IntelliShellTab;
import t3.eldanex.gui.search.QueryToolbar;
import t3.eldanex.gui.search.SearchView;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.eldanex.gui.indexes.EditorSupportBase;
import t3.eldanex.gui.notifications.NotificationQueue;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.features.types.FeatureType;
import t3.tasks.ui.TaskManagerPage;
import t3.utils.connman.Connection2;
import t3.eldanex.gui.ssh.credential.SshCredentialService;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.export.dialogs.ExportWizard;
import t3.utils.export.dialogs.ImportWizard;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.model.IndexLocation;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateObserver;
import t3.utils.script.ScriptFileActions;
import t3.utils.session.SessionContext;
import t3.utils.providers.ViewDataProvider;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import utils.docsview.CollectionResultsView;
import t3.utils.tasks.base.BackgroundTask;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.PrimaryTabFolderComposite;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewRef;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.eldanex.gui.collection.CollectionTabs;
import utils.docsview.ReferenceResolver;

/**
 * The program's main window: owns the top-level shell, its menu bar, the global toolbar, the connection tree in
 * the side panel and the main pane.
 */
public class MainWindow
{
	public static final String TITLE = "Eldanex";

	private static final long REFRESH_PERIOD_MS = 1000;

	/**
	 * Set at the start of construction and never cleared, so the static accessors return null only
	 * before the first window is built.
	 */
	private static MainWindow instance;

	private final Display display;
	private final Shell shell;
	private final Menu menuBar;
	private final MainMenu mainMenu;
	private final Commands commands = new Commands();
	private final OptionsDialog optionsDialog = new OptionsDialog();
	private final ToolbarOwner toolbar;
	private final ContentArea contentArea;
	private final ConnectionRegistry connections = new ConnectionRegistry();
	private final TabRegistry tabRegistry = new TabRegistry();
	private final SessionContext viewContext = new SessionContext();
	private final AppController controller = new AppController(viewContext.getFormatter());
	private final BucketListeners bucketListeners = new BucketListeners();
	private final ActiveShellTracker shellTracker = new ActiveShellTracker();
	private final TaskRunner taskRunner = new TaskRunner();
	private final Timer refreshTimer = new Timer("MainWindow refresh", true);
	private boolean ready;
	private UUID currentConnectionId;
	private String currentDatabase;
	private PrimaryTabFolderComposite primaryFolder;
	private NotificationQueue notificationQueue;
	private DockManager currentManager;

	final ConnectionTreePanel navigator;
	private final Composite resourcesHolder;
	private final MyResourcesPane resourcesPane;

	public MainWindow(Display display)
	{
		this.display = display;
		// Set before the shell exists, so getShell() returns null if it is called while the
		// constructor has not yet reached the shell creation below.
		instance = this;
		WindowRegistry.appWindow = this;
		// A failure here only loses the SSH profiles: it is logged and the window still opens.
		try
		{
			SshCredentialService.initialize(ConnectionManager.getInstance().connections());
		}
		catch (Exception e)
		{
			Logger.error(e, "SSH profiles are not available");
		}
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(TITLE);
		shell.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).build());
		shell.addShellListener(shellTracker);
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		toolbar = new ToolbarOwner(this, shell);
		contentArea = new ContentArea(shell);
		contentArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		// The side panel is the first child of the horizontal sash and the main pane the second,
		// so it sits on the left and takes the first weight.
		SashForm sidePanel = new SashForm(contentArea.sash, SWT.VERTICAL | SWT.SMOOTH);
		navigator = new ConnectionTreePanel(sidePanel, SWT.NONE, this);
		resourcesHolder = new Composite(sidePanel, SWT.NONE);
		resourcesHolder.setLayout(GridLayoutBuilder.fillDefaults().build());
		resourcesPane = new MyResourcesPane(resourcesHolder, SWT.NONE, this);
		resourcesPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		// Sets visibility before the weights are restored, so a hidden pane starts hidden without
		// a layout pass at the old size.
		setResourcesPaneVisible(AppSettings.getInstance().isResourcePaneVisible());
		// SashForm.setWeights needs one weight per child, so getPaneSizes() must return two
		// values: the tree and the resources holder.
		sidePanel.setWeights(resourcesPane.getPaneSizes());
		navigator.addListener(SWT.Resize, e -> {
			// Sizes are saved only while the pane shows, so the stored split survives the pane
			// being hidden.
			if (resourcesHolder.isVisible())
			{
				resourcesPane.setPaneSizes(sidePanel.getWeights());
			}
		});
		// Must come after the side panel and before setWeights: the two weights below assume
		// exactly two children, 25 for the side panel and 75 for the main pane.
		contentArea.createMainPane();
		contentArea.sash.setWeights(new int[] { 25, 75 });
		shell.setSize(1200, 800);
		// The callback gives every detached tab window its own copy of the main menu.
		primaryFolder = PrimaryTabFolderComposite.getOrCreate(contentArea.getMainPane(), this::createMenuBar);
		// Needs the primary folder, so it is built after it.
		mainMenu = new MainMenu(this, menuBar, primaryFolder);
		// The session is saved first while the tabs still exist, then isReady() turns false, and
		// the timer and the connections are stopped.
		shell.addDisposeListener(e -> {
			// the tabs are still there: their last state is the session of the next start
			if (!primaryFolder.isDisposed())
				primaryFolder.refreshSession();
			ready = false;
			refreshTimer.cancel();
			connections.closeAll();
		});
		// First run one period after start, then every 1000 ms, on a daemon thread that does not
		// keep the JVM alive.
		refreshTimer.schedule(new RefreshTimerTask(this), REFRESH_PERIOD_MS, REFRESH_PERIOD_MS);
		notificationQueue = new NotificationQueue(shell);
		UpdateObserver updateObserver = new UpdateObserver(this);
		UpdateManager.getInstance().addObserver(updateObserver);
		shell.addDisposeListener(e -> UpdateManager.getInstance().deleteObserver(updateObserver));
		// Set last, so isReady() stays false for the whole of construction.
		ready = true;
	}

	/**
	 * Gives a window of detached tabs the main menu.
	 */
	private void createMenuBar(Object folder)
	{
		// The folder handed in by the primary folder must be a TabFolder.
		Shell window = ((TabFolder) folder).getShell();
		Menu bar = new Menu(window, SWT.BAR);
		window.setMenuBar(bar);
		new MainMenu(this, bar, ((TabFolder) folder).getOwner());
	}

	/**
	 * getInstance, getCurrent and getApp all return the same window.
	 */
	public static MainWindow getInstance()
	{
		return instance;
	}

	public static MainWindow getCurrent()
	{
		return instance;
	}

	public static MainWindow getApp()
	{
		return instance;
	}

	public static Shell getShell()
	{
		return instance == null ? null : instance.shell;
	}

	/**
	 * Opens a connection that is not open (again), showing why when it fails.
	 *
	 * @return whether it is open now
	 */
	public static boolean connect(Shell shell, ServerConnection connection, String origin)
	{
		Logger.info("Connecting to {} from {}", connection.getDisplayName(), origin);
		// False when no window exists; otherwise succeeds when openConnection returns a
		// connection.
		return instance != null && instance.openConnection(connection.getId()) != null;
	}

	public AppSettings getSettings()
	{
		return AppSettings.getInstance();
	}

	public Menu getMenuBar()
	{
		return menuBar;
	}

	public MainMenu getMainMenu()
	{
		return mainMenu;
	}

	/**
	 * The connections the program has open.
	 */
	public ConnectionRegistry getConnections()
	{
		return connections;
	}

	/**
	 * This and the next two accessors return the same registry as getConnections().
	 */
	public ConnectionRegistry getConnectionRegistry()
	{
		return connections;
	}

	public ConnectionRegistry getConnectionManager()
	{
		return connections;
	}

	public ConnectionRegistry getTabManager()
	{
		return connections;
	}

	public TabRegistry getTabRegistry()
	{
		return tabRegistry;
	}

	/**
	 * The session the result views of query tabs run their reads in.
	 */
	public SessionContext getViewContext()
	{
		return viewContext;
	}

	/**
	 * Gives documents views outside the query tabs the same session.
	 */
	public ViewDataProvider getViewDataProvider()
	{
		// Looks the context up on each call rather than capturing it.
		return this::getViewContext;
	}

	/**
	 * Opens the value search of the connection or database selected in the tree.
	 */
	public void showFindDialog()
	{
		getSidePanel().getTreeController().openSelectedSearch();
	}

	public ContentArea getContentArea()
	{
		return contentArea;
	}

	public ConnectionTreePanel getSidePanel()
	{
		return navigator;
	}

	/**
	 * The My Resources pane under the connection tree.
	 */
	public MyResourcesPane getResourcesPane()
	{
		return resourcesPane;
	}

	/**
	 * Shows or hides the My Resources pane under the connection tree.
	 */
	public void setResourcesPaneVisible(boolean visible)
	{
		resourcesPane.setVisible(visible);
		resourcesHolder.setVisible(visible);
		// Lays out the whole side panel so the sash hands the freed space to the tree.
		resourcesHolder.getParent().layout(true, true);
	}

	/**
	 * Pops the My Resources pane out of the side panel into a tool window next to it; the pane goes back when
	 * the window closes.
	 */
	public void popOutResourcesPane()
	{
		// Remembered so that closing the tool window restores the pane as it was before the
		// pop-out.
		boolean visible = resourcesPane.isVisible();
		resourcesPane.setVisible(true);
		resourcesHolder.setVisible(false);
		resourcesHolder.getParent().layout(true, true);
		// Placed over the tree's bounds and given the tree's height.
		new ResourceDialog(shell, resourcesPane, navigator.getBounds(), navigator.getBounds().height,
				() -> setResourcesPaneVisible(visible))
		{
		}.open();
	}

	public ToolbarOwner getToolbar()
	{
		return toolbar;
	}

	/**
	 * Whether the window is up and not closing: tabs save the session and their state only then.
	 */
	/**
	 * Runs the comparisons of compare tabs, one after another.
	 */
	public TaskRunner getTaskRunner()
	{
		return taskRunner;
	}

	/**
	 * False during construction and from the moment the main shell starts disposing.
	 */
	public boolean isReady()
	{
		return ready && !shell.isDisposed();
	}

	/**
	 * Same answer as isReady().
	 */
	public boolean isPersisting()
	{
		return isReady();
	}

	public void setPrimaryFolder(PrimaryTabFolderComposite folder)
	{
		primaryFolder = folder;
	}

	/**
	 * Makes the dock of the window the user works in the one new tabs open in.
	 */
	public void setCurrentManager(DockManager manager)
	{
		currentManager = manager;
	}

	public void activate(DockManager manager)
	{
		setCurrentManager(manager);
		bringToFront(manager.getShell());
	}

	public void activateFolder(TabFolder folder)
	{
		activate(folder.getOwner());
		folder.setFocus();
	}

	/**
	 * The folder new tabs open in: the active folder of the current dock, else of the main window's dock.
	 */
	public TabFolder getMainFolder()
	{
		// Falls back to the main window's dock when none was set or the one set has been disposed.
		DockManager manager = currentManager == null || currentManager.isDisposed() ? primaryFolder : currentManager;
		return manager.getActiveFolder();
	}

	/**
	 * Opens the Query Manager tab, or selects it when it is open.
	 */
	public void openQueryManager()
	{
		CustomColorListener.open(getMainFolder());
	}

	/**
	 * Opens the saved queries and history of the selected tab's query bar, or the Query Manager when the tab has
	 * none.
	 */
	public void loadQuery()
	{
		QueryToolbar queryBar = getSelectedQueryToolbar();
		if (queryBar != null)
		{
			queryBar.saveQuery();
		}
		else
		{
			openQueryManager();
		}
	}

	/**
	 * The query bar of the selected collection or value search tab, or null when the selected tab has none.
	 */
	public QueryToolbar getSelectedQueryToolbar()
	{
		// A search view is checked before a collection results view.
		DockTabItem tab = getMainFolder() == null ? null : getMainFolder().getSelectedDTab();
		if (tab != null && tab.getControl() instanceof SearchView)
		{
			return ((SearchView) tab.getControl()).getQueryToolbar();
		}
		if (tab != null && tab.getControl() instanceof CollectionResultsView)
		{
			return ((CollectionResultsView) tab.getControl()).getQueryToolbar();
		}
		return null;
	}

	/**
	 * Gives the keyboard focus back to the selected tab of the folder new tabs open in.
	 */
	public void focusEditor()
	{
		DockTabItem tab = getMainFolder() == null ? null : getMainFolder().getSelectedDTab();
		if (tab != null && tab.getControl() != null && !tab.getControl().isDisposed())
		{
			tab.getControl().setFocus();
		}
	}

	public ReferenceResolver getReferenceResolver()
	{
		return new ReferenceResolver();
	}

	/**
	 * Opens a tab showing the referenced document.
	 */
	public void openReference(ServerConnection connection, Object id, String database, String collection)
	{
		CollectionTabs.openReference(connection, id, database, collection);
	}

	/**
	 * The contents of the open tabs of every window.
	 */
	public Stream<TabContent> getTabs()
	{
		// Every open tab must be a DockTabItem; the casts here and in findTab fail otherwise.
		return DockManager.getAllOpenTabs().stream().map(tab -> ((DockTabItem) tab).getTabControl());
	}

	/**
	 * The first open tab of any window that the filter accepts, or null.
	 */
	public DockTabItem findTab(Predicate<DockTabItem> filter)
	{
		for (Object tab : DockManager.getAllOpenTabs())
		{
			if (filter.test((DockTabItem) tab))
			{
				return (DockTabItem) tab;
			}
		}
		return null;
	}

	/**
	 * Selects the tab showing the content, in whichever window it is.
	 */
	public void openContent(TabContent content)
	{
		// Nothing happens when the content's shell has no dock.
		DockManager manager = DockManager.findManager(content.getShell());
		if (manager != null)
		{
			manager.selectContent(content);
			bringToFront(manager.getShell());
		}
	}

	public Commands getCommands()
	{
		return commands;
	}

	/**
	 * Opens a saved connection and shows it in the connection tree.
	 *
	 * @return the open connection, or null when it cannot be opened (the user has been told why)
	 */
	public ServerConnection openConnection(UUID id)
	{
		ServerConnection connection = connections.openConnection(id, true);
		if (connection != null)
		{
			// Only a connection that opened is added to the tree and refreshes the actions.
			navigator.getTreeController().addConnection(connection);
			updateActions();
		}
		return connection;
	}

	/**
	 * Quick connect: connects to the saved connection with the address, or to the address for this session.
	 */
	public void bindServer(ServerAddress address)
	{
		ConnectionManager manager = ConnectionManager.getInstance();
		// The first saved non-group connection whose hosts contain the address text wins; groups
		// are skipped.
		for (Object entry : manager.connections().getAll())
		{
			Connection2 saved = (Connection2) entry;
			if (!saved.isGroup() && saved.getHosts().contains(address.toString()))
			{
				openConnection(saved.getId());
				return;
			}
		}
		// With no match, a temporary entry is stored so openConnection can find it by its id.
		Connection2 config = new Connection2();
		config.setName(address.toString());
		config.setServerAddress(address);
		config.setTemporary(true);
		manager.connections().put(config);
		openConnection(config.getId());
	}

	public void selectConnection(ServerAddress address)
	{
		bindServer(address);
	}

	public void showConnection(ServerConnection connection)
	{
		navigator.getTreeController().select(connection, null, null);
	}

	public void selectCollection(ServerConnection connection, String database, String collection)
	{
		navigator.getTreeController().select(connection, database, collection);
	}

	public void setCurrentContext(UUID connectionId, String database)
	{
		currentConnectionId = connectionId;
		currentDatabase = database;
	}

	/**
	 * Opens an IntelliShell tab in the main folder on the connection and database selected in the connection tree.
	 */
	public IntelliShellTab openShell(String origin)
	{
		return openShellInFolder(getMainFolder(), origin);
	}

	public IntelliShellTab openShellInFolder(TabFolder folder, String origin)
	{
		// A tree node gives both connection and database; with nothing selected, a tree holding
		// exactly one connection is used with no database.
		Object selected = navigator.getTreeController().getSelectedElement();
		ServerConnection connection = null;
		String database = null;
		if (selected instanceof TreeNode)
		{
			connection = ((TreeNode) selected).getConnection();
			database = ConnectionTreeContentProvider.getDatabaseName((TreeNode) selected);
		}
		else if (navigator.getTreeController().getConnections().size() == 1)
		{
			connection = navigator.getTreeController().getConnections().get(0);
		}
		if (connection == null)
		{
			MessageDialogs.showInfo(shell, "IntelliShell", "Select a connection in the connection tree first.");
			return null;
		}
		Logger.debug("IntelliShell opened from {}", origin);
		return IntelliShellTab.open(folder, connection, database);
	}

	/**
	 * Opens an SQL query tab in the main folder on the connection, database and collection selected in the connection
	 * tree.
	 */
	public SqlQueryTab openSqlQuery()
	{
		Object selected = navigator.getTreeController().getSelectedElement();
		// A connection node has no database name, so it is refused like no selection.
		if (!(selected instanceof TreeNode) || ConnectionTreeContentProvider.getDatabaseName((TreeNode) selected) == null)
		{
			MessageDialogs.showInfo(shell, "SQL Query", "Select a database or collection in the connection tree first.");
			return null;
		}
		TreeNode node = (TreeNode) selected;
		ServerConnection connection = node.getConnection();
		String database = ConnectionTreeContentProvider.getDatabaseName(node);
		// Any CollectionRef, views included, passes its name as the collection.
		String collection = node instanceof CollectionRef ? node.getName() : null;
		TabFolder folder = getMainFolder();
		// The tab item is added before the content is created in it, and selected only after.
		DockTabItem item = folder.getOwner().addNewTab(folder);
		SqlQueryTab tab = SqlQueryTab.create(folder, SWT.NONE, connection, database, collection, this, item);
		folder.setSelection(item);
		return tab;
	}

	/**
	 * Loads the first file into the script editor and each further one into a new IntelliShell tab.
	 */
	public void openFiles(ScriptableControl script, List<File> files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			// Files after the first each open a new IntelliShell tab.
			ScriptableControl target = i == 0 ? script : openShell("openFile");
			if (target == null)
			{
				// A null target stops all remaining files, not just this one.
				return;
			}
			File file = files.get(i);
			// Such a file is reported and skipped; the rest still load.
			if (ScriptFileActions.isTooLarge(file) || (Boolean) ScriptFileActions.detectMimeType(file).getFirst())
			{
				MessageDialogs.showError(shell, "Open File", "'" + file.getName() + "' is too large or not a text file.");
				continue;
			}
			try
			{
				target.loadFile(file.getPath());
			}
			catch (Exception e)
			{
				// A load failure is shown on that tab and the loop goes on.
				target.showError("Failed to open " + file.getName(), e);
			}
		}
	}

	public OptionsDialog getOptionsDialog()
	{
		return optionsDialog;
	}

	/**
	 * Creates copied indexes in the panel's collection in the background, then reports on the panel.
	 */
	public void copyIndexes(EditorSupportBase panel, List<Document> indexes, IndexLocation location)
	{
		new BackgroundTask()
		{
			@Override
			public void execute()
			{
				// Runs off the UI thread; the task passed to start reports on the panel.
				panel.createIndexes(indexes);
			}
		}.start(display, new CopyIndexesTask(this, panel, indexes, location));
	}

	/**
	 * Opens the Tasks tab, or selects it when it is open.
	 */
	public TaskManagerPage openTaskManager()
	{
		return TaskManagerPage.open(getMainFolder());
	}

	/**
	 * Tasks are made where they are managed: opens the Tasks tab.
	 */
	public void createTask()
	{
		openTaskManager();
	}

	/**
	 * Starts a feature from the global toolbar on what is selected in the connection tree.
	 */
	public void launch(FeatureType feature)
	{
		// Only MIGRATION_TO_SQL does anything; every other feature is ignored.
		switch (feature)
		{
			case MIGRATION_TO_SQL:
				openOnSelectedCollection("Migration to SQL", navigator.getTreeController()::openSelectedMigrationToSql);
				break;
		}
	}

	/**
	 * Opens a tool on the collection selected in the connection tree, or says to select one when none is.
	 */
	void openOnSelectedCollection(String title, BooleanSupplier open)
	{
		// The supplier returns false when nothing suitable is selected.
		if (!open.getAsBoolean())
		{
			MessageDialogs.showInfo(shell, title, "Select a collection in the connection tree first.");
		}
	}

	public void openConnectionManager(String origin)
	{
		Logger.debug("Connection manager opened from {}", origin);
		new ConnectionManagerDialog(shell, this).open();
	}

	/**
	 * Shows a saved connection in the connection editor, which writes the changes into it.
	 *
	 * @return whether the changes were accepted
	 */
	public boolean editConnection(Connection2 connection)
	{
		return new ConnectionEditDialog(shell, connection).open() == ConnectionEditDialog.OK;
	}

	public NotificationQueue getNotificationQueue()
	{
		return notificationQueue;
	}

	/**
	 * Compares the collection selected in the connection tree with another collection.
	 */
	public void openCompare()
	{
		CompareDialog.open(getShell(), getSidePanel().getTreeController());
	}

	public void openImportWizard()
	{
		openWizard(true);
	}

	public void openExportWizard()
	{
		openWizard(false);
	}

	/**
	 * Opens the import or export wizard on the connection, database and collection selected in the connection tree.
	 */
	private void openWizard(boolean importing)
	{
		Object selected = navigator.getTreeController().getSelectedElement();
		ServerConnection connection = null;
		String database = null;
		String collection = null;
		if (selected instanceof TreeNode)
		{
			TreeNode node = (TreeNode) selected;
			connection = node.getConnection();
			database = ConnectionTreeContentProvider.getDatabaseName(node);
			// Views are never passed as the collection; their database still is.
			if (node instanceof CollectionRef && !(node instanceof ViewRef))
			{
				collection = node.getName();
			}
		}
		if (connection == null)
		{
			MessageDialogs.showInfo(shell, importing ? "Import" : "Export", "Select a connection in the connection tree first.");
		}
		else if (importing)
		{
			ImportWizard.open(shell, connection, database, collection);
		}
		else
		{
			ExportWizard.open(shell, connection, database, collection);
		}
	}

	/**
	 * Called by the refresh timer, off the UI thread.
	 */
	public void refresh()
	{
		// Marshals updateActions onto the UI thread; asyncExec on a disposed display would throw.
		if (!display.isDisposed())
		{
			display.asyncExec(this::updateActions);
		}
	}

	public void refreshAll()
	{
		navigator.refreshTree();
		updateActions();
	}

	/**
	 * The window's formatter, JSON parsing and GridFS file operations.
	 */
	public AppController getController()
	{
		return controller;
	}

	public BucketListeners getBucketListeners()
	{
		return bucketListeners;
	}

	/**
	 * Updates the actions after a tab of the shell closed.
	 */
	public void updateTabs(Shell shell)
	{
		updateActions();
	}

	/**
	 * Enables the menu and toolbar items for what is selected now.
	 */
	public void updateActions()
	{
		// Guards against async runs queued before the shell closed.
		if (!shell.isDisposed())
		{
			mainMenu.updateItems();
			toolbar.updateItems();
		}
	}

	public void updateExportActions()
	{
		updateActions();
	}

	public void runAction()
	{
		navigator.getTreeController().executeDefault();
	}

	public void setBlocked(boolean blocked)
	{
		contentArea.setEnabled(!blocked);
	}

	public void bringToFront(Shell target)
	{
		// forceActive alone does not restore a minimized shell.
		if (target.getMinimized())
		{
			target.setMinimized(false);
		}
		target.forceActive();
	}

	public void showWindow(Shell window)
	{
		if (window != null && !window.isDisposed())
		{
			bringToFront(window);
		}
	}

	public void open()
	{
		shell.layout(true, true);
		shell.open();
		Logger.info("Main window opened");
	}

	/**
	 * Runs the event loop until the main shell is closed.
	 */
	public void runEventLoop()
	{
		// Standard SWT loop: sleeps until the next event whenever none is waiting.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * What the tab strip asks the main window to do.
	 */
	public class Commands
	{
		/**
		 * Opens a new IntelliShell tab.
		 */
		public void openNewTab()
		{
			openShell("tabFolder");
		}
	}

	/**
	 * The preferences dialog of the main window.
	 */
	public class OptionsDialog
	{
		/**
		 * Opens the preferences dialog on its first page.
		 */
		public void show(boolean modal)
		{
			// The modal flag is not used: the navigator always opens on the main shell.
			SettingsNavigator.open(shell);
		}
	}

	/**
	 * The area below the toolbar: the side panel and the main pane, side by side.
	 */
	public static class ContentArea extends Composite
	{
		final SashForm sash;
		private Composite mainPane;

		ContentArea(Composite parent)
		{
			// The sash is the only child and fills the area; the side panel must be added to it
			// before createMainPane so the main pane lands on the right.
			super(parent, SWT.NONE);
			setLayout(GridLayoutBuilder.swtDefaults().build());
			sash = new SashForm(this, SWT.HORIZONTAL | SWT.SMOOTH);
			sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		}

		void createMainPane()
		{
			mainPane = new Composite(sash, SWT.NONE);
			mainPane.setLayout(new FillLayout());
		}

		public Composite getMainPane()
		{
			return mainPane;
		}

		public SashForm getSash()
		{
			return sash;
		}
	}
}
