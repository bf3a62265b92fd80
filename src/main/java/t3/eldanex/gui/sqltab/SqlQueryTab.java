/*
 * Hosts one SQL editing tab. The user's text is parsed into a single statement (the selection if
 * there is one, else the statement at the caret), translated into a find or aggregate query, and
 * run against the tab's connection. Output goes to a results folder whose Result tab stacks a
 * documents view, a progress panel and an aggregate view, next to tabs for the translated text,
 * generated query code and an explain plan. The translated query is kept in currentItem, and
 * showResults dispatches on its type, running aggregates on a background thread and handing
 * results back to the UI thread. Editor text can be saved as bookmarks in the SQL query store, or
 * bound to a file through ScriptFileActions, which calls back into writeFile, readFile,
 * setLocation and the persisted and modified flags that drive the tab title. saveSettings and the
 * unmarshalling constructor write and read the same settings keys to restore a tab.
 */
package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.BucketSelector;
import eldanex.gui.MainWindow;
import eldanex.gui.ObjectType;
import eldanex.gui.QueryLoadMenu;
import t3.eldanex.gui.bookmarks.BookmarkAware;
import t3.eldanex.gui.bookmarks.BookmarkHandler;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import eldanex.gui.TabListener;
import t3.eldanex.gui.hints.HintsBar;
import t3.eldanex.gui.hints.toggle.HintToggle;
import t3.eldanex.gui.querycode.QueryCodeContext;
import t3.eldanex.gui.querycode.QueryCodeView;
import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.eldanex.gui.store.RecentFilesStore;
import t3.eldanex.gui.store.StoreLocation;
import t3.eldanex.gui.tour.FeatureTour;
import t3.eldanex.mongodb.sql.completion.SqlCompletionProcessor;
import t3.eldanex.mongodb.sql.completion.SqlMetadataProvider;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.BucketHolder;
import app.utils.ClosableTab;
import app.utils.ConnectionOpener;
import app.utils.EmptyResult;
import app.utils.HelpLinks;
import app.utils.NamedThread;
import app.utils.NumberFormatter;
import app.utils.PasteState;
import app.utils.RecentKind;
import app.utils.Refreshable;
import app.utils.ScriptSource;
import app.utils.ScriptableControl;
import t3.utils.connman.ServerConnection;
import utils.docsview.AbstractDocumentResultsView;
import utils.docsview.DocsViewKind;
import utils.docsview.DocumentsView;
import utils.docsview.ExportableView;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.errors.PositionedException;
import t3.utils.explain.ExplainMode;
import t3.utils.explain.view.ExplainPanel;
import t3.utils.explain.view.ExplainSource;
import t3.utils.export.ExportFormat;
import t3.utils.gui.AppFeatureProvider;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.TabTraversable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.NotificationHub;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.settings.AppSettings;
import t3.utils.settings.SettingsListener;
import t3.utils.prefs.experiments.Experiment;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.queries.ui.dialogs.QueryBrowserDialog;
import t3.utils.bookmarks.ui.ManagerMode;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.queries.ui.dialogs.SaveChoiceDialog;
import t3.utils.script.ScriptFileActions;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.shortcuts.ShortcutInstaller;
import t3.utils.shortcuts.ShortcutMap;
import t3.utils.sql.parse.ParsedStatement;
import t3.utils.sql.parse.SqlIdentifiers;
import t3.utils.sql.parse.SqlScript;
import t3.utils.sql.parse.errors.InvalidSqlException;
import t3.utils.sql.parse.schema.Namespace;
import t3.utils.sql.parse.schema.NamespaceContext;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.ProgressPanel;
import t3.utils.widgets.TabbedSections;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.WeightSource;
import t3.utils.tabfolder.support.AbstractConnectionTab;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.session.TabContext;
import t3.utils.tabstate.TabSettings;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * Tab for writing SQL queries, running or explaining them and showing their results.
 */
public final class SqlQueryTab extends AbstractConnectionTab
		implements BookmarkAware, TabListener, ExportableView, Refreshable, ScriptableControl, TabTraversable,
		AppFeatureProvider, ClosableTab, BucketHolder {

	/**
	 * Passed to setTitlePrefix in the constructor and read back through getTitlePrefix by
	 * updateTabTitle, so every title this tab builds starts with it.
	 */
	private final String sqlPrefix = "SQL: ";

	/**
	 * The same folder instance as resultsFolder: createResultsFolder assigns it here and returns
	 * it, and the constructor stores that return value in resultsFolder.
	 */
	protected TabbedSections resultFolder;
	private BucketSelector databaseBar;
	/**
	 * Static, so all SQL tabs share one history; runStatement adds every successfully parsed
	 * statement before executing it.
	 */
	private static SqlHistoryStore historyStore = SqlHistoryStore.getInstance();
	/**
	 * The SQL query store used for membership checks in isSavedQuery, for updates in
	 * overwriteBookmark, and as both stores handed to the query browser dialog.
	 */
	private static final QueryStore storeKind = QueryStore.SQL;
	private ToolItem newItem;
	ToolItem saveItem;
	private ToolItem historyItem;
	final MainWindow appWindow;
	/**
	 * Receives currentItem after each run in executeStatement; runStatement resets its language
	 * after executing.
	 */
	QueryCodeView queryCodeView;
	private CodeEditor sqlEditor;

	/**
	 * Folder holding the result, SQL query, query code and explain tabs.
	 */
	private final TabbedSections resultsFolder;
	/**
	 * The "Result" tab, whose control is stackHost; executeStatement runs a new query immediately
	 * only while this tab is selected, otherwise it only clears the previous documents.
	 */
	CTabItem resultsTab;

	/**
	 * Parent of the stack: documentView for find queries, a ProgressPanel while an aggregate runs,
	 * and aggregateHost once it ends; stackLayout.topControl picks which one is visible.
	 */
	private Composite stackHost;
	private StackLayout stackLayout;

	/**
	 * Null until the first aggregate result arrives; showAggregateResults disposes the previous
	 * view and builds a new one for every aggregate result.
	 */
	private AggregateResultsView aggregateResults;
	private DocumentsView documentView;
	private Composite aggregateHost;
	private CodeEditor queryText;

	private CTabItem explainTab;

	ExplainPanel explainView;

	/**
	 * The last translated query from executeStatement; showResults and getActiveResults choose the
	 * view by its runtime type, and showResults does nothing while it is null.
	 */
	private TranslatedQuery currentItem = null;
	/**
	 * Reset to false by executeStatement and set to true at the end of showResults once it gets
	 * past its early returns, for find and aggregate queries alike, so later showResults calls for
	 * the same statement return at once instead of running it again.
	 */
	private boolean aggregateRunning;
	/**
	 * Start time of the latest aggregate run; written on the UI thread before the worker starts
	 * and read back on the UI thread when the result is shown.
	 */
	private LocalDateTime lastRunTime;

	/**
	 * Path of the file the editor is bound to, or null when it is not bound to a file;
	 * markTabModified and getDefaultName rely on the null case.
	 */
	private String filePath = null;
	/**
	 * Set through setPersisted; isModified treats a bound file that no longer exists on disk as
	 * modified.
	 */
	private boolean fileBacked = false;
	/**
	 * Edit flag kept by setModified; any text change in the editor sets it through the modify
	 * listener installed in createEditor.
	 */
	private boolean dirty = false;

	/**
	 * True if the last action explained the statement instead of running it.
	 */
	boolean explainShown = false;

	/**
	 * RESULTS_TAB while the results folder is active and TOP_LEVEL_TAB after it deactivates or a
	 * file action resets it; getTraversableFolder and canTraverseNext/Previous decide page
	 * traversal from it.
	 */
	FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
	private StyledText editorText;
	private ToolItem runItem;
	private ToolItem explainItem;

	/**
	 * Assigned only in initAutoSuggestHint, when the hints bar is alive; running it re-reads
	 * autoSuggest into the hint link.
	 */
	private Runnable hintsRefresher;
	private SqlCompletionProcessor suggestionsProvider;
	private boolean autoSuggest;
	/**
	 * Shared with the SqlMetadataProvider, so changing its namespace changes what completion sees
	 * without building a new completion processor.
	 */
	private NamespaceContext connectionPool;
	private HintsBar hintsOptions;
	private final BookmarkHandler bookmarkHandler;
	ToolBar toolBar;
	private Composite editorPanel;
	private Composite resultsPanel;

	private static final String SQL_TAB_ID = "SqlTab";

	/**
	 * Builds the tab with autopopulate false, so the feature tour may be shown, then opens the
	 * connection once the tab is fully built.
	 */
	public static SqlQueryTab create(Composite parent, int style, ServerConnection connection, String database,
			String collection, MainWindow appWindow, DockTabItem dockTabItem) {
		SqlQueryTab tab = new SqlQueryTab(parent, style, connection, database, collection, appWindow, dockTabItem,
				false);

		tab.connect();

		return tab;
	}

	/**
	 * Opens the tab's connection if it is not open yet.
	 */
	private void connect() {
		// The unmarshalling constructor passes a null connection, so the null check comes first;
		// an already connected connection is left alone.
		if (getConnection() != null && !getConnection().isConnected()) {
			MainWindow.connect(getShell(), getConnection(), getClass().getSimpleName());
		}
	}

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            the parent of this composite.
	 * @param style
	 *            SWT style bits.
	 * @param connection
	 *            the connection used for this query tab.
	 * @param database
	 *            must not be null.
	 * @param collection
	 *            may be left empty.
	 */
	private SqlQueryTab(Composite parent, int style, ServerConnection connection, String database, String collection,
			MainWindow appWindow, DockTabItem tabItem, boolean autopopulate) {

		// Preconditions throw NullPointerException for a null database or app window; collection
		// may be null or blank.
		super(parent, style, connection);
		Preconditions.checkNotNull(database, "database");
		Preconditions.checkNotNull(appWindow, "app window");
		tabItem.setControl(this);
		bookmarkHandler = new BookmarkHandler(this, tabItem);

		setTitlePrefix(sqlPrefix);
		this.appWindow = appWindow;
		// Starts from the global setting; the unmarshalling constructor may later replace it with
		// the value saved for this tab.
		autoSuggest = AppSettings.getInstance().isSqlAutoSuggest();

		setLayout(GridLayoutBuilder.compact()
				.build());

		// Registered with the app's tab registry here and unregistered by the dispose listener
		// that follows, so the registry drops the tab when it is disposed.
		MainWindow.getInstance().getTabRegistry().register(this);
		addDisposeListener(e -> MainWindow.getInstance().getTabRegistry().unregister(this));

		// build the top bar with the bucket selector
		createBucketBar(this, database, collection);

		// Runs after the bucket bar exists, which createMetadataProvider needs because it reads
		// the selected collection from databaseBar.
		DisplayDpi.styleComposite(this);

		// The toolbar must exist before the editor: the editor's modify listener and the
		// updateShortcutHints call below use runItem and explainItem.
		createToolBar(this);

		// setup the query editor and results sections in a sash, with two children
		WeightSource sash = new WeightSource(this, SWT.VERTICAL);
		sash.setLayoutData(GridDataBuilder.builder()
				.grab(true, true)
				.build());

		// query editor

		suggestionsProvider = new SqlCompletionProcessor(createMetadataProvider(), autoSuggest);
		// suggestionsProvider must already be built because createEditor passes it to the
		// CodeEditor for completion.
		createEditor(sash, collection);

		// results

		resultsPanel = new Composite(sash, SWT.NONE);
		resultsPanel.setLayout(GridLayoutBuilder.compact()
				.margins(8, 8, 0, 8)
				.build());

		// Builds every results tab and assigns resultFolder as a side effect; the returned
		// instance is the same object.
		resultsFolder =
				createResultsFolder(resultsPanel);

		resultsFolder.setLayoutData(GridDataBuilder.builder()
				.grab(true, true)
				.build());
		resultsFolder.addSelectionListener(new ResultsFolderSelectionAdapter(this));

		// editor and results share the height 2:3

		sash.setWeights(new int[] { 2, 3 });
		// Sash width of 8 is scaled for the display DPI.
		sash.setSashWidth(DisplayDpi.scale(8));

		// Focus is deferred through runLater so it is applied after the tab is laid out.
		DisplayDpi.runLater(sqlEditor, sqlEditor::setFocus);

		// Clears the dirty flag that createEditor's initial "select * from ..." text set through
		// the modify listener, so a new tab does not start out modified.
		setModified(false);

		updateShortcutHints();

		// refresh the shortcut hints when the shortcut settings change

		SettingsListener preferencesListener = (changes) -> DisplayDpi.runNow(this, () -> {
			// Only changes under the "shortcutManager" key matter here, because only the toolbar
			// hints depend on shortcut bindings.
			if (changes.contains("shortcutManager")) {
				updateShortcutHints();
			}
		});

		AppSettings.getInstance()
				.addListener(preferencesListener);

		// The settings object is a singleton, so the listener is removed on dispose to stop it
		// calling into a disposed tab.
		addDisposeListener(e -> AppSettings.getInstance()
				.removeListener(preferencesListener));

		tabItem.setShowClose(true);
		tabItem.setControl(this);

		initTab();
		initHints();

		// autopopulate is true only when the tab is restored from settings, so restored tabs never
		// show the tour.
		if (!autopopulate) {
			showFeatureTour();
		}
	}

	/**
	 * Shows the feature tour for the SQL tab, but only the first time the user opens this tab.
	 */
	private void showFeatureTour() {
		// no feature tour for experiment variant "A"
		if (AppSettings.getInstance()
				.getExperimentVariant(Experiment.FeatureTour)
				.equals("A")) {
			// Tour is suppressed entirely for users in experiment variant "A".
			return;
		}
		// guard against showing this feature tour twice
		if (AppSettings.getInstance().getCounters()
				.getInt("feature_tour_sql_tab") == 1) {
			// The counter is global, so the tour shows at most once across all SQL tabs and
			// sessions that share these settings.
			return;
		}
		// register that this feature tour has been shown
		AppSettings.getInstance().getCounters()
				.setInt("feature_tour_sql_tab", 1);

		Shell parent = getShell();
		FeatureTour.init(parent);

		// clear existing highlights, if any
		FeatureTour.getInstance().clearHighlights();

		// The resize listener is attached to the shell so highlights can follow layout changes
		// while the tour is open.
		parent.addControlListener(new FeatureTourResizeListener(this));

		// intro step
		FeatureTour.getInstance().addStep(0, () -> FeatureTour.getInstance().clearHighlights(), null);

		// editor panel
		FeatureTour.getInstance().addStep(1, () -> FeatureTour.getInstance().highlight(editorPanel), editorPanel);

		// toolbar
		FeatureTour.getInstance().addStep(2, () -> FeatureTour.getInstance().highlightToolBar(toolBar), toolBar);

		// results panel
		FeatureTour.getInstance().addStep(3, () -> FeatureTour.getInstance().highlightPanel(resultsPanel),
				resultsPanel);

		// final step on the app window
		FeatureTour.getInstance().addStep(4, () -> FeatureTour.getInstance().highlightAppWindow(), null);
	}

	/**
	 * Setup the query editor section
	 *
	 * @param parent
	 * @param collection
	 */
	private void createEditor(Composite parent, String collection) {
		// Outer container of the editor section; editorPanel inside it holds the code editor and
		// the hints bar and paints its own border.
		Composite sqlComp = new Composite(parent, SWT.NONE);
		sqlComp.setLayout(GridLayoutBuilder.compact()
				.spacing(8, 0)
				.build());

		editorPanel = new Composite(sqlComp, SWT.NONE);
		editorPanel.setLayout(GridLayoutBuilder.compact()
				.spacing(1, 1)
				.build());

		editorPanel.setLayoutData(GridDataBuilder.builder()
				.grab(true, true)
				.build());

		editorPanel.addPaintListener(e -> {
			// Draws the border around the editor panel on each paint, scaled by DisplayDpi.
			DisplayDpi.paintBorder(e.gc, editorPanel);
		});

		// The completion processor built in the constructor is wired in here, so auto-suggest
		// follows its auto-activation setting.
		sqlEditor = new CodeEditor(editorPanel, SWT.NONE, JsonEditorSettings.SQL, 6, suggestionsProvider);
		sqlEditor.setLayoutData(GridDataBuilder.builder()
				.grab(true, true)
				.build());

		sqlEditor.addEditorListener(new SqlEditorListener(this));
		registerComponent(sqlEditor, "sqlEditor");

		hintsOptions = new HintsBar(editorPanel, sqlEditor, 10);

		editorText = sqlEditor.getViewer()
				.getTextWidget();
		// Any edit marks the tab modified, which also marks the selected bookmark modified and
		// updates the title asterisk through updateTabState.
		editorText.addModifyListener(e -> {
			setModified(true);
			updateShortcutHints();
		});

		// run or explain queries
		ShortcutMap shortcuts = createShortcuts();
		// Binds the run, explain and new-script shortcuts directly on the text widget, so they act
		// only while the editor has focus.
		ShortcutInstaller.install(editorText, shortcuts);

		// The selection listener is a separate class that gets this tab as its owner.
		editorText.addSelectionListener(new EditorSelectionAdapter(this));

		// Initialize our query text
		if (!StringUtils.isBlank(collection)) {
			// A collection name accepted by SqlIdentifiers.isPlain is used as is; any other name
			// is wrapped in brackets, for example x becomes [x], before being put into the starter
			// query.
			String tableName = SqlIdentifiers.isPlain(collection) ? collection : "[" + collection + "]";

			editorText.setText("select *\n" +
					"from " + tableName + ";\n");
			// Puts the caret after "select *", offset 8, so the user can edit the column list
			// first; with a blank collection the editor stays empty.
			editorText.setCaretOffset("select *".length());
		}

		Menu menu = sqlEditor.getContextMenu();
		menu.addMenuListener(new EditorMenuListener(this, menu));
	}

	/**
	 * Creates a fresh NamespaceContext on each call and points it at the current connection,
	 * database and bucket bar collection, replacing any earlier connectionPool.
	 */
	private SqlMetadataProvider createMetadataProvider() {
		connectionPool = new NamespaceContext(null);
		connectionPool.setNamespace(
				new Namespace(getConnection(), getDatabaseName(), databaseBar.getSelectedCollection()));

		return new SqlMetadataProvider(connectionPool);
	}

	/**
	 * @return the databaseBar
	 */
	public BucketSelector getDatabaseBar() {
		// Same object as getDatabaseBarView returns.
		return databaseBar;
	}

	/**
	 * Updates the namespace used for SQL completion.
	 */
	public void refreshConnection() {
		// With a context present only its namespace is replaced, keeping the current completion
		// processor; otherwise a new processor with a new context is built and installed into the
		// editor.
		if (connectionPool != null) {
			connectionPool.setNamespace(
					new Namespace(getConnection(), getDatabaseName(), databaseBar.getSelectedCollection()));
		} else {
			suggestionsProvider = new SqlCompletionProcessor(createMetadataProvider(), autoSuggest);
			sqlEditor.setCompletionProcessor(suggestionsProvider);
		}
	}

	/**
	 * Unmarshalling constructor.
	 *
	 * @param settings
	 * @param context
	 */
	SqlQueryTab(SqlTabSettings settings, TabContext context) {
		// Passes a null connection and autopopulate true; the connection is loaded afterwards by
		// loadConnection, and the restored widgets come from the same key names saveSettings
		// writes.
		this((Composite) context.get("parent"), (int) settings.get("style"), null,
				(String) settings.get("connectionInfo.database"),
				(String) settings.get("connectionInfo.collection"),
				(MainWindow) context.get("appWindow"), (DockTabItem) context.get("tabItem"), true);
		loadConnection();
		restoreResultsTabIndex(settings);
		restoreServerSettings(settings);
		restoreComponentSettings(settings);

		// retrieve state of auto-suggest in settings

		if (settings.get(
				"showAutomaticProposals") != null) {
			// A per-tab value saved under "showAutomaticProposals" overrides the global setting
			// read in the main constructor, and the processor is switched to match.
			autoSuggest =
					(boolean) settings.get("showAutomaticProposals");
			suggestionsProvider.setAutoActivation(autoSuggest);
		}

		// Refreshes the hint link so it shows the restored auto-suggest state.
		hintsRefresher.run();

		// Once the saved connection is back, the bucket bar and the completion namespace are
		// pointed at it and the parent is redrawn.
		onConnectionRestored(settings, connection -> {
			databaseBar.setConnection(connection);
			getParent().redraw();
			refreshConnection();
		});
	}

	@Override
	public void updateTabTitle(String namespaceDescription) {
		DockTabItem dockTabItem = getTabItem();

		// A tab item that is null or already disposed cannot take a title, so nothing is updated.
		if (DisplayDpi.isNullOrDisposed(dockTabItem)) {
			return;
		}

		StyledString str = new StyledString();
		str.append(getTitlePrefix());

		// Title is the "SQL: " prefix followed by the formatted database, for example "SQL: " plus
		// database shop gives roughly "SQL: shop".
		str.append(ServerConnection.formatDatabase(getConnection(), getDatabaseName()));

		// A non-empty collection is appended after a dot only when the show-collection-in-title
		// setting is on, giving roughly "SQL: shop.orders"; a null or empty name adds nothing.
		if (AppSettings.getInstance()
				.showCollectionInTitle()) {
			if (!Strings.isNullOrEmpty(namespaceDescription)) {
				str.append(".");
				str.append(ServerConnection.formatCollection(getConnection(), getDatabaseName(),
						namespaceDescription));
			}
		}

		dockTabItem.setStyledText(str);
		dockTabItem.setStyledToolTipText(str);

		// Re-applies the modified state after the title text has been replaced.
		updateTabState();
	}

	private void createBucketBar(Composite parent, String database, String collection) {
		Composite bucketsBar = new Composite(parent, SWT.NONE);
		bucketsBar.setLayout(GridLayoutBuilder.compact()
				.margins(8, 8, 5, 5)
				.build());
		bucketsBar.setLayoutData(GridDataBuilder.builder()
				.grab(true, false)
				.build());

		// The selector is limited to collections, starting at the database and collection passed
		// to the constructor.
		databaseBar = BucketSelector.create(bucketsBar, getConnection(),
				database, collection, ObjectType.COLLECTION, Optional.empty());
		databaseBar.setLayoutData(GridDataBuilder.builder()
				.grab(true, false)
				.build());
	}

	/**
	 * Build the top-level SWT Toolbar with Run and Save buttons and such.
	 * @param tab The parent composite.
	 */
	private void createToolBar(Composite tab) {
		Composite buttonsBar = new Composite(tab, SWT.NONE);
		buttonsBar.setLayoutData(GridDataBuilder.builder()
				.grab(true, false)
				.build());
		// Six columns lay out the toolbar row built below.
		buttonsBar.setLayout(GridLayoutBuilder.standard()
				.columns(6)
				.marginSize(0, 0)
				.spacing(8, 5)
				.build());

		// toolbar

		toolBar = (ToolBar) TextFactory.TOOLBAR.create(buttonsBar);
		toolBar.setLayoutData(GridDataBuilder.builder()
				.align(SWT.BEGINNING, SWT.CENTER)
				.build());

		// Run

		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setText("Run statement");
		runItem.addSelectionListener(new RunSelectionAdapter(this));

		// separator

		DisplayDpi.addSpacer(toolBar, 4);

		// explain SQL

		explainItem = new ToolItem(toolBar, SWT.PUSH);
		explainItem.setText("Explain statement");
		explainItem.addSelectionListener(new ExplainSelectionAdapter(this));

		DisplayDpi.addSeparator(toolBar);

		// new

		newItem = new ToolItem(toolBar, SWT.PUSH);
		newItem.setText("New");
		newItem.setImage(ColorPalette.getImage(IconKey.DocumentAdd));
		ShortcutBinder.bindToolItem(newItem, "New query", ShortcutAction.SQL_NEW_SCRIPT);
		newItem.addSelectionListener(new NewScriptSelectionAdapter(this));

		// separator

		DisplayDpi.addSpacer(toolBar, 4);

		// drop-down menu

		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> menu.dispose());

		DisplayDpi.setDropDownMenu(toolBar, menu);

		menu.addMenuListener(new SaveMenuListener(this, menu));

		// load

		new QueryLoadMenu(toolBar, storeKind, this::loadQuery,
				this::loadFile, this::openQuery);

		// save

		boolean savedQueries =
				AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
		saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		saveItem.setText(savedQueries ? "Save query" : "Save file");
		saveItem.setImage(ColorPalette.getImage(IconKey.Save));
		saveItem.addSelectionListener(new SaveSelectionAdapter(this, menu));
		ShortcutBinder.bindToolItem(saveItem, "Save the current query",
				ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY);

		// separator

		if (AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			DisplayDpi.addSpacer(toolBar, 4);

			// history

			historyItem = new ToolItem(toolBar, SWT.NONE);
			historyItem.setImage(ColorPalette.getImage(IconKey.History));
			historyItem.setText("Query history");
			historyItem.setToolTipText("Search query history");
			historyItem.addSelectionListener(new HistorySelectionAdapter(this));
		}
	}

	/**
	 * Focuses the editor first, then loads the query with saved set to true.
	 */
	private void openQuery(SavedQuery item) {
		editorText.setFocus();
		showQuery(item, true);
	}

	/**
	 * Adds nothing when saved queries are disabled, so the menu then has no load-query entry.
	 */
	final void addLoadQueryItem(Menu menu) {
		if (!AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}

		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Load query");
		item.setImage(ColorPalette.getImage(IconKey.Open));
		item.addListener(SWT.Selection, (e) -> loadQuery());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_QUERY_LOAD_QUERY);
	}

	@Override
	public void loadQuery() {
		showSavedQueries();
	}

	private void addLoadFileItem(Menu menu) {
		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Load file");
		item.setImage(ColorPalette.getImage(IconKey.OpenFile));
		item.addListener(SWT.Selection, (e) -> loadFile());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_FILE_OPEN_FILE);
	}

	/**
	 * checkFeature takes the shell and may report to the user; a false result stops the load.
	 */
	private void loadFile() {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}

		// Resets focus tracking to the top level before the file dialog opens.
		focusArea = FocusArea.TOP_LEVEL_TAB;
		ScriptFileActions.openFromDialog(this);
	}

	final void addSaveQueryItem(Menu menu) {
		if (!AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}

		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Save query");
		item.setImage(ColorPalette.getImage(IconKey.Save));
		item.addListener(SWT.Selection, (e) -> saveQuery());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY);
	}

	@Override
	public boolean saveQuery() {
		if (!AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return false;
		}

		return saveQueryWithButton(BookmarkContext.QUERY_SAVE_BUTTON);
	}

	@Override
	public boolean saveQueryWithButton(BookmarkContext source) {
		SavedQuery bookmark = createSavedQuery();
		if (bookmark == null) {
			return false;
		}

		SavedQuery selectedQuery = (SavedQuery) bookmarkHandler.getSelectedItem();

		if (isSavedQuery(selectedQuery)) {
			switch (SaveChoiceDialog.open(getShell(), selectedQuery.getDisplayName(),
					SavedQuery.getTypeName())) {
				case CANCEL:
					return false;
				case SAVE:
					return overwriteBookmark(selectedQuery, bookmark, source);
				default:
					return saveBookmarkAs(bookmark, false, source);
			}
		}

		return saveBookmarkAs(bookmark, false, source);
	}

	final void addSaveQueryAsItem(Menu menu) {
		if (!AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}

		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Save query as");
		item.setImage(ColorPalette.getImage(IconKey.SaveAs));
		item.addListener(SWT.Selection, (e) -> saveQueryAs());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY_AS);
	}

	@Override
	public boolean saveQueryAs() {
		if (!AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return false;
		}

		SavedQuery bookmark = createSavedQuery();
		if (bookmark == null) {
			return false;
		}

		SavedQuery selectedQuery = (SavedQuery) bookmarkHandler.getSelectedItem();

		// copy notes and name if a saved query is selected
		if (isSavedQuery(selectedQuery)) {
			// Notes and name come from a selected bookmark that still exists in the store.
			bookmark.setNotes(selectedQuery.getNotes());
			bookmark.setName(selectedQuery.getName());
		}

		// The second argument is true only when the selected bookmark exists in the store.
		return saveBookmarkAs(bookmark, isSavedQuery(selectedQuery), BookmarkContext.QUERY_SAVE_AS_BUTTON);
	}

	/**
	 * False for null and for a bookmark whose id is no longer in the SQL store, for example after
	 * it was deleted elsewhere.
	 */
	public boolean isSavedQuery(SavedQuery selectedQuery) {
		return selectedQuery != null && storeKind.contains(selectedQuery.getId());
	}

	final void addSaveFileItem(Menu menu) {
		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Save file");
		item.setImage(ColorPalette.getImage(IconKey.SaveAsFile));
		item.addListener(SWT.Selection, (e) -> saveFile());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_FILE_SAVE_FILE);
	}

	/**
	 * Focus tracking is reset before ScriptFileActions takes over, which calls back into
	 * writeFile, setLocation and the persisted and modified flags.
	 */
	final void saveFile() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
		ScriptFileActions.saveFile(this);
	}

	final void addSaveFileAsItem(Menu menu) {
		ColorMenuItem item = new ColorMenuItem(menu, SWT.NONE);
		item.setText("&Save file as");
		item.setImage(ColorPalette.getImage(IconKey.SaveAsFile));
		item.addListener(SWT.Selection, (e) -> saveFileAs());
		ShortcutBinder.bindMenuItem(item, ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS);
	}

	/**
	 * Same as saveFile but always lets ScriptFileActions ask for a new target.
	 */
	private void saveFileAs() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
		ScriptFileActions.saveFileAs(this);
	}

	private void initHints() {
		initAutoSuggestHint();
		initTutorialHint();
	}

	/**
	 * Runs only when confirmDiscard agrees. setText fires the modify listener and marks the tab
	 * dirty, so setModified(false) must follow it; the file binding and bookmark selection and
	 * modified mark are then cleared before the title is refreshed.
	 */
	final void newScript() {
		if (confirmDiscard()) {
			sqlEditor.setText("");
			setPersisted(false);
			setModified(false);
			setLocation((String) null);

			getBookmarkHandler().clearSelection();
			getBookmarkHandler().clearModified();

			refreshTitle();
			updateState();
		}
	}

	/**
	 * The link opens the SQL tutorial URL in the system browser; nothing is added when the hints
	 * bar is disposed.
	 */
	private void initTutorialHint() {
		if (DisplayDpi.isAlive(hintsOptions)) {
			hintsOptions.setLinkText("Acme SQL Tutorial");
			hintsOptions.addLinkListener(SWT.Selection, event -> {
				Program.launch(HelpLinks.SQL_TUTORIAL.getUrl());
			});
		}
	}

	/**
	 * HintToggle is given a supplier reading autoSuggest, so running hintsRefresher later shows
	 * the current value without rebinding.
	 */
	void initAutoSuggestHint() {
		if (DisplayDpi.isAlive(hintsOptions)) {
			hintsOptions.setHintText("Use SQL Query to auto-suggest hints as you type");
			hintsRefresher = HintToggle.bind(hintsOptions.getHintLink(), () -> autoSuggest);
			hintsRefresher.run();

			hintsOptions.addHintListener(SWT.Selection, e -> toggleAutoSuggest());
		}
	}

	/**
	 * Flips auto-suggest, stores it as the new global default, switches the completion processor
	 * and refreshes the hint link to match.
	 */
	private void toggleAutoSuggest() {
		autoSuggest = !autoSuggest;

		AppSettings.getInstance()
				.setSqlAutoSuggest(autoSuggest);
		suggestionsProvider.setAutoActivation(autoSuggest);

		hintsRefresher.run();
		updateState();
	}

	/**
	 * Builds a new store handle on each call, keyed by the SQL tab's store location.
	 */
	private RecentFilesStore recentFiles() {
		return new RecentFilesStore(StoreLocation.SQLTAB.getStoreKey());
	}

	/**
	 * Opens the query dialog on the history page.
	 */
	public void showHistory() {
		// Gated only on the saved-queries feature; showSavedQueries also requires the SQL query
		// feature.
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}

		createQueryDialog(true)
				.open();
	}

	/**
	 * Opens the query dialog on the saved queries page.
	 */
	public void showSavedQueries() {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}

		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}

		createQueryDialog(false).open();
	}

	/**
	 * Opens either the history page or the bookmark page; picking a query calls showQuery, and a
	 * save request from the dialog is only handled for SavedQuery objects.
	 */
	private QueryBrowserDialog createQueryDialog(boolean selectHistoryTab) {
		return new QueryBrowserDialog(getShell(),
				BookmarkTab.SQL_TAB, selectHistoryTab ? ManagerMode.HISTORY : ManagerMode.BOOKMARK,
				Optional.empty(), storeKind, storeKind, this::showQuery, null,
				(btn, obj) -> {
					if (obj instanceof SavedQuery) {
						saveBookmarkAs((SavedQuery) obj, false, btn);
					}
				});
	}

	/**
	 * Logs whether a selected saved query was run as saved or with changes.
	 */
	public void trackBookmarkExecution() {
		// Compares the selected bookmark with the current editor text through sameAs and logs
		// whether it was run unchanged; nothing is logged when no bookmark is selected.
		SavedQuery selectedQuery = (SavedQuery) bookmarkHandler.getSelectedItem();

		if (selectedQuery != null) {
			TelemetryLogger.INSTANCE.logBookmarkExecuted(
					BookmarkTab.SQL_TAB.getTabName(), !selectedQuery.sameAs(createSavedQuery()));
		}
	}

	/**
	 * Puts the given query into the editor.
	 */
	public void showQuery(BookmarkItem query, boolean saved) {
		// Returns without changes if the editor is disposed, the query is null, or the user
		// declines to discard current edits.
		if (DisplayDpi.isNullOrDisposed(sqlEditor)) {
			return;
		}

		if (query == null) {
			return;
		}

		if (!confirmDiscard()) {
			return;
		}

		sqlEditor.setText(query.toString());

		int nSQLLength = sqlEditor.getText().length();
		// Moves the caret to the end of the loaded text, for example a 20-character query gives
		// selection range (20, 20).
		sqlEditor.setSelectionRange(nSQLLength, nSQLLength);

		// The cast assumes every BookmarkItem passed in here is a SavedQuery.
		applySavedQuery((SavedQuery) query, saved);
		updateState();
	}

	/**
	 * Overwrites the selected saved query with the current one.
	 */
	private boolean overwriteBookmark(SavedQuery selection, SavedQuery current, BookmarkContext origin) {
		// The stored entry keeps the selection's id, notes and name, while the scope comes from
		// the current connection and bucket bar selection and touch refreshes the item.
		current.setId(selection.getId());
		current.setNotes(selection.getNotes());
		current.setName(selection.getName());
		current.setScope(new QueryScope(getConnectionId(), getDatabaseName(), getCollectionName()));
		current.touch();

		BookmarkSaveState result = storeKind.update(selection, current);

		TelemetryLogger.INSTANCE.logBookmarkEdited(
				BookmarkTab.SQL_TAB, origin, result);

		// The result is applied to the tab before the notification, and the return value reports
		// whether the store update saved.
		applySavedQuery(current, true);

		NotificationHub.INSTANCE.show(getShell(), NotificationType.INFO,
				current.getTitle() + " has been successfully updated.");

		return result.isSaved();
	}

	/**
	 * Saves the query as a new saved query.
	 */
	private boolean saveBookmarkAs(SavedQuery currentItem, boolean same, final BookmarkContext btn) {

		// Only the query text is taken from currentItem; the dialog gets a fresh item, the same
		// flag, the source button, and a scope from the current bucket bar selection, with
		// applySavedQuery as its callback.
		SavedQuery newItem = SavedQuery.create(currentItem.getQueryText(), new AtomicBoolean());

		return BookmarkSaveDialog.open(getShell(), newItem, same, btn,
				BookmarkTab.SQL_TAB, this::applySavedQuery,
				new QueryScope(getConnectionId(), getDatabaseName(), getCollectionName()));
	}

	/**
	 * Helper method to handle updating UI with results of bookmarks
	 */
	private void applySavedQuery(SavedQuery q, boolean modified) {
		// Loading or saving a bookmark detaches the tab from any file: persisted off, dirty
		// cleared, location null, before the bookmark is selected in the handler.
		setPersisted(false);
		setModified(false);
		setLocation((String) null);

		selectQuery(q, modified);
		refreshTitle();
	}

	/**
	 * Return the current query in the editor text box. Note: getText is not thread safe, must be called on SWT UI thread
	 */
	private SavedQuery createSavedQuery() {
		// Returns null when the text widget is gone, and callers treat null as "nothing to save".
		if (DisplayDpi.isNullOrDisposed(editorText)) {
			Logger.warn("Text edit is null or disposed, cannot create SQLItem");
			return null;
		}

		return new SavedQuery(editorText.getText(), Instant.now());
	}

	/**
	 * @return the results folder while the focus is in it and it has tabs, else null
	 */
	@Override
	public CTabFolder getTraversableFolder() {
		// Only while the results folder has focus and holds at least one tab is it offered for
		// page traversal; otherwise null.
		if (focusArea == FocusArea.RESULTS_TAB) {
			int nCount = resultsFolder.getItemCount();
			if (nCount == 0) {
				return null;
			}

			return resultsFolder;
		}

		return null;
	}

	/**
	 * Create the folder that will hold the results panes.
	 *
	 * @return TabbedSections
	 */
	private TabbedSections createResultsFolder(Composite parent) {
		// Assigns resultFolder and builds four tabs in the order Result, SQL Query, Query Code,
		// Explain; the saved results tab index depends on that order.
		resultFolder = new TabbedSections(parent, true);

		stackHost = new Composite(resultFolder, SWT.NONE);
		stackLayout = new StackLayout();
		stackHost.setLayout(stackLayout);

		// Create the document panel
		documentView = new SqlDocumentsView(this, stackHost, DocsViewKind.SQL_QUERY,
				appWindow.getViewContext(), getConnection(),
				AppSettings.getInstance()
						.getQueryLanguage(),
				AppFeature.SQL_QUERY);
		// Embedded mode is set on the documents view, which fills the Result tab for find queries.
		documentView.setEmbedded(true);
		documentView.setTabItem(getTabItem());

		// initialize aggregation results container
		aggregateHost = new Composite(stackHost, SWT.NONE);
		aggregateHost.setLayout(GridLayoutBuilder.standard()
				.build());

		// Initialize the stack layout with the documents view
		stackLayout.topControl = documentView;

		// add the results container to the top level folder
		resultsTab = resultFolder.addTab("Result", stackHost);

		// Tab: Show the SQL query with the results.
		queryText = new CodeEditor(resultFolder, SWT.NONE,
				JsonEditorSettings.JAVA_JSON, 5);
		resultFolder.addTabWithToolTip("SQL Query", "The SQL query that was run.", queryText);

		// Tab: Query Code
		queryCodeView = new QueryCodeView(resultFolder, SWT.NONE,
				QueryCodeContext.SQL_TAB);
		queryCodeView.setLayout(GridLayoutBuilder.plain()
				.columns(1)
				.equalWidth(false)
				.marginSize(0, 0)
				.spacing(0, 0)
				.margins(0, 0, 0, 0)
				.build());
		queryCodeView.setLayoutData(GridDataBuilder.create().align(SWT.FILL,
				SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.build());
		queryCodeView.setEditorLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.build());
		// Controls are created before the editor, and the code is generated once the editor
		// exists.
		queryCodeView.createControls();
		queryCodeView.createEditor();
		queryCodeView.updateCode();
		resultFolder.addTabWithToolTip("Query Code", "The equivalent query code in the selected language.",
				queryCodeView);

		// Tab: SQL Explain Plan
		explainView = new SqlExplainPanel(this, resultFolder,
				ExplainSource.SQL_TAB);
		explainTab = resultFolder.addTab("Explain", explainView);

		resultFolder.addSelectionListener(new ResultsTabRunListener(this));

		// Starts on the Result tab, so a first run shows its output at once.
		resultFolder.setSelection(resultsTab);

		DisplayDpi.styleTabFolder(resultFolder);

		resultFolder.addFocusListener(new ResultsFocusListener(this));
		resultFolder.addSelectionListener(new ResultsTabSelectionTracker(this));

		resultFolder.addListener(SWT.Activate, (e) -> {

			if (e.type == SWT.Activate) {
				// Activation of the results folder switches focus tracking to the results area so
				// page traversal moves between its tabs.
				focusArea = FocusArea.RESULTS_TAB;
			}
		});

		resultFolder.addListener(SWT.Deactivate, (e) -> {

			if (e.type == SWT.Deactivate) {
				// Deactivation returns focus tracking to the top-level tab.
				focusArea = FocusArea.TOP_LEVEL_TAB;
			}
		});

		return resultFolder;
	}

	private ShortcutMap createShortcuts() {
		// Three shortcuts are bound to the editor: run, explain and new script.
		ShortcutMap shortcuts = new ShortcutMap();
		shortcuts.bind(ShortcutAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR)
				.to(this::runStatement);
		shortcuts.bind(ShortcutAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR)
				.to(this::explainStatement);
		shortcuts.bind(ShortcutAction.SQL_NEW_SCRIPT)
				.to(this::newScript);
		return shortcuts;
	}

	/**
	 * Initiate running the query in the UI.
	 *
	 * <p>
	 * Parses the selected text or statement at the cursor and runs it, logging telemetry and adding the query to the
	 * history store.
	 */
	final void runStatement() {
		// A false checkFeature result stops the run before any parsing.
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}

		// Parse statement
		SqlStatement statement = parseStatement();
		if (statement == null) {
			// A null statement means parsing failed and the error was already shown, so the run
			// stops here.
			Logger.warn("Selected SQL query is null! Not performing sql operation.");
			return;
		}

		// Add SQL query to history
		historyStore.add(new SavedQuery(statement.sqlText, Instant.now()));

		// Execute the query
		executeStatement(statement);
		// Cleared because the last action is now a run, not an explain.
		explainShown = false;
		queryCodeView.resetLanguage();

		// Also run explanation if explain is currently showing
		if (resultsFolder.getSelection() != null &&
				resultsFolder.getSelection().getControl() == explainView) {
			explainStatement();
		}

		trackBookmarkExecution();
	}

	/**
	 * Initiate running explanation of the query.
	 *
	 * <p>
	 * Parses the selected text or statement at the cursor and explains it.
	 */
	final void explainStatement() {
		// Gated on the visual explain feature, not the SQL query feature.
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN)) {
			return;
		}

		SqlStatement statement = parseStatement();
		if (statement != null) {
			// On success the Explain tab is selected and explainShown is set; a failed parse
			// changes neither.
			explain(statement);
			resultsFolder.setSelection(explainTab);
			explainShown = true;
		}
	}

	/**
	 * Parses the selected text or statement at the cursor.
	 */
	private SqlStatement parseStatement() {
		// A non-empty selection takes priority over the statement at the caret.
		ParsedStatement item = hasSelection() ? parseSelection() : parseStatementAtCursor();
		return item != null ? new SqlStatement(this, item) : null;
	}

	/**
	 * Returns the selected SQL query if valid, else null.
	 */
	private ParsedStatement parseSelection() {
		try {
			SqlScript selStatements = SqlScript
					.parse(editorText.getSelectionText());
			// The selection must hold exactly one statement; zero or two or more raise
			// InvalidSqlException, which is caught below and reported like a parse error.
			if (selStatements.size() == 1) {
				return selStatements.statementAt(0);
			} else {
				throw new InvalidSqlException("Selected text must contain a single SQL query.");
			}
		} catch (PositionedException ex) {
			Logger.warn(ex);
			MessageDialogs.showError(getShell(), "Unable to run SQL query",
					"Failed to parse selected text as SQL query", ex);
			// move the cursor position to the error location
			editorText.setSelection(editorText.getSelection().x + ex.getPosition());
			updateShortcutHints();
		} catch (Exception ex) {
			Logger.warn(ex);
			MessageDialogs.showError(getShell(), "Unable to run SQL statement",
					"Failed to parse selected text as SQL query", ex);
		}
		// Reached only after an error dialog, so callers see null and stop.
		return null;
	}

	/**
	 * Returns the SQL query that the caret is currently in.
	 */
	private ParsedStatement parseStatementAtCursor() {
		try {
			// The whole editor text is parsed and the statement containing the caret offset is
			// taken.
			return SqlScript.parse(editorText.getText())
					.statementAt(editorText.getCaretOffset());
		} catch (PositionedException ex) {
			Logger.warn(ex);
			MessageDialogs.showError(getShell(), "Unable to run SQL query",
					"Failed to parse SQL query at cursor", ex);
			// Here the error position is already an offset in the whole text, so it is used
			// directly.
			editorText.setSelection(ex.getPosition());
		} catch (Exception ex) {
			Logger.warn(ex);
			MessageDialogs.showError(getShell(), "Unable to run SQL query",
					"Failed to parse SQL query at cursor", ex);
		}
		return null;
	}

	private void executeStatement(SqlStatement item) {
		// Reads the selected results tab's text for telemetry, which relies on a tab being
		// selected; createResultsFolder selects the Result tab at start.
		TelemetryLogger.INSTANCE.logExecutedQueryInSqlTab(resultsFolder.getSelection().getText(),
				AppSettings.getInstance()
						.getQueryLanguage()
						.toString(),
				hasSelection() ? "selection" : "cursor");

		// Display query text.
		String convertedQuery = item.getTranslatedText();
		// Shows the translated form of the statement in the SQL Query tab.
		queryText.setText(convertedQuery);
		Logger.debug("Running Query: {0}", convertedQuery);

		// Clear results from last query
		currentItem = item.getQuery();
		// Clearing the guard lets showResults run this new query.
		aggregateRunning = false;
		// Runs at once only while the Result tab is showing; otherwise the old documents are
		// cleared.
		if (resultsFolder.getSelection() == resultsTab) {
			showResults();
		} else {
			documentView.clearResults();
		}

		queryCodeView.setQuery(currentItem);
		queryCodeView.updateCode();

		// When the query names a collection, the completion namespace, bucket bar, title and
		// recent list are all moved to it; a blank collection leaves them unchanged.
		if (!StringUtils.isBlank(currentItem.getCollectionName())) {
			connectionPool.getNamespace()
					.setCollectionName(currentItem.getCollectionName());
			databaseBar.setSelectedCollection(currentItem.getCollectionName());
			updateTabTitle(currentItem.getCollectionName());

			ConnectionOpener.remember(getTabItem(), RecentKind.SQL,
					ServerConnection.formatDatabase(getConnection(), getDatabaseName()),
					ServerConnection.formatCollection(getConnection(), getDatabaseName(),
							currentItem.getCollectionName()));

			databaseBar.refreshSelection();
			notifyNamespaceChanged();
		}
	}

	private void explain(SqlStatement item) {
		Logger.debug("Explaining Query: {0}", item.getTranslatedText());
		// Explains with ExplainMode.QUERY_PLANNER through showExplain.
		showExplain(item.getQuery());
	}

	/**
	 * Shows the results of the current query, running aggregate queries in a background thread.
	 */
	final void showResults() {
		if (!AppEnvironment.checkFeature(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}

		// Returns if the current query was already run by an earlier showResults call, or if no
		// query or documents view exists yet.
		if (aggregateRunning) {
			return;
		}

		if (currentItem == null) {
			return;
		}

		if (documentView == null) {
			return;
		}

		// Find queries run synchronously on the UI thread; an exception is logged and shown, not
		// thrown.
		if (currentItem instanceof FindQuery) {
			stackLayout.topControl = documentView;
			stackHost.layout(true, true);

			try {
				documentView.runQuery(getConnection(), currentItem);
			} catch (Exception ex) {
				Logger.warn(ex);
				MessageDialogs.showError(getShell(), "Unable to run query", "Unable to run query", ex);
			}
		} else if (currentItem instanceof AggregateQuery) {

			// set when the user cancels the query in the progress view
			AtomicBoolean cancelled = new AtomicBoolean(false);
			// A new progress panel is stacked over the results, and its cancel action only sets
			// the flag.
			ProgressPanel progress =
					new ProgressPanel(stackHost, SWT.NONE, true, true, () -> cancelled.set(true));

			stackLayout.topControl = progress;
			stackHost.layout(true, true);

			// Previous aggregate results are blanked so they are not shown under the new run.
			if (aggregateResults != null) {
				aggregateResults.setResults(new EmptyResult(), true);
			}

			// set current run time for the progress view
			lastRunTime = LocalDateTime.now();
			progress.setStartTime(lastRunTime);

			AggregateQuery query = (AggregateQuery) currentItem;
			// execute() runs on the worker thread; all widget work is posted back through
			// runLater.
			NamedThread thread = new NamedThread(() -> {
				Instant start = Instant.now();
				try {

					// run the query on the database
					MongoCursor cursor = query.execute();

					// Cancelling does not stop execute(); it only stops a finished result from
					// being shown.
					if (cancelled.get()) {
						return;
					}

					// Duration covers only the execute() call on the worker, for example 1.2 s
					// from start until the cursor is returned.
					Duration d = Duration.between(start, Instant.now());
					// show the aggregate result
					DisplayDpi.runLater(this, () -> {
						// The new results view must exist before the duration and status bar times
						// are set on it.
						showAggregateResults(query, cursor);
						aggregateResults.setDuration(d);
						aggregateResults.getStatusBar()
								.setStartTime(lastRunTime);
						aggregateResults.getStatusBar()
								.setDuration(d);
						aggregateResults.getStatusBar()
								.setEndTime(LocalDateTime.now());
					});
				} catch (Exception ex) {
					Logger.warn(ex);
					// Errors are logged on the worker and shown to the user on the UI thread.
					DisplayDpi.runLater(this, () -> MessageDialogs.showException(
							getShell(), "Aggregate Query Failed", ex));
				} finally {
					// Runs after success, failure or cancel alike, swapping the progress panel for
					// the aggregate host.
					DisplayDpi.runLater(this, () -> {
						stackLayout.topControl = aggregateHost;
						stackHost.layout(true, true);
					});
				}
			}, "SQL - Run Aggregate Query");
			thread.start();
		}

		// Set for both find and aggregate queries once this point is reached.
		aggregateRunning = true;
	}

	/**
	 * Shows the results of an aggregate query.
	 */
	private void showAggregateResults(AggregateQuery query, MongoCursor cursor) {

		// Disposing the old view first keeps one results view at a time inside aggregateHost.
		if (aggregateResults != null) {
			aggregateResults.dispose();
		}

		// Create the document panel
		aggregateResults = new SqlAggregateResultsView(this, aggregateHost,
				DocsViewKind.SQL_QUERY, query, null,
				cursor, appWindow.getViewContext(),
				AppSettings.getInstance()
						.getQueryLanguage(),
				null,
				AppSettings.getInstance()
						.getDisplaySettings(),
				AppFeature.SQL_QUERY);

		ServerConnection connection = getConnection();
		aggregateResults.setConnection(connection);
		// Uses the query's own database, which can differ from the bucket bar selection.
		aggregateResults.setDatabaseName(query.getDatabaseName());
		aggregateResults.setEmbedded(true);
		// Aggregate results are shown read-only.
		aggregateResults.setEditable(false);
		aggregateResults.setTabItem(getTabItem());

		aggregateResults.setLayoutData(GridDataBuilder.builder().grab(true, true)
				.build());
	}

	private void showExplain(TranslatedQuery item) {
		explainView.explain(item, ExplainMode.QUERY_PLANNER);
	}

	@Override
	public String getDatabaseName() {
		// Database and collection always come from the bucket bar selection, not from the last
		// query.
		return databaseBar.getSelectedDatabase();
	}

	@Override
	public String getCollectionName() {
		return databaseBar.getSelectedCollection();
	}

	public AbstractDocumentResultsView getActiveResults() {
		// Calling showResults first makes sure the current statement has been run; its guard stops
		// a second run.
		if (AppEnvironment.hasFeature(AppFeature.SQL_QUERY)) {
			showResults();
		}

		// figure out which results viewer is currently displayed
		if (currentItem instanceof FindQuery) {
			// Find queries use documentView; anything else, including no query yet, returns
			// aggregateResults, which may be null before the first aggregate.
			return documentView;
		} else {
			return aggregateResults;
		}
	}

	@Override
	public void exportResults() {
		AbstractDocumentResultsView results = getActiveResults();
		// Exports only from an exportable view that holds results; otherwise shows a message.
		if (results instanceof ExportableView && results.getResults() != null) {
			((ExportableView) results).exportResults();
		} else {
			MessageDialogs.showMessage(getShell(), "Export", "No exportable results");
		}
	}

	@Override
	public void exportAs(ExportFormat format) {
		AbstractDocumentResultsView results = getActiveResults();
		if (results instanceof ExportableView) {
			((ExportableView) results).exportAs(format);
		}
		// Export actions in the main window are refreshed after the export, whatever view was
		// chosen.
		appWindow.updateExportActions();
	}

	/*
	 * Handle opening/tab title methods
	 */

	private void updateTabName(String fileName) {
		// A file name sets the tab text to its last path segment; without one, the collection name
		// is used only when no file is bound.
		if (fileName != null) {
			setTabNameFromFile(fileName);
		} else {
			if (filePath == null) {
				setTabText(Strings.nullToEmpty(getCollectionName()));
			}
		}
	}

	private void setTabNameFromFile(String fileName) {
		// Keeps only the last path segment, for example "/tmp/q.sql" becomes "q.sql".
		File file = new File(fileName);
		String name = file.getName();
		setTabText(name);
	}

	/**
	 * Sets the name of the tab, if tab hasn't been disposed
	 */
	private void setTabText(String name) {
		CTabItem item = DisplayDpi.findTabItem(this);

		// No tab item, or a disposed one, means there is no text to set.
		if (item == null || item.isDisposed()) {
			return;
		}

		item.setText(name);
	}

	/**
	 * Adds an asterisk to the tab name of a modified file
	 */
	private void markTabModified(boolean createOrRemove) {
		// Only file-bound tabs show the asterisk; other tabs keep their title from updateTabTitle.
		if (filePath == null) {
			return;
		}

		String base = getDefaultName();
		// true appends the asterisk, for example "report.sql" becomes "report.sql*"; false
		// restores the plain name.
		if (createOrRemove) {
			base += "*";
		}

		setTabText(base);
	}

	@Override
	public void refresh() {
		// Refreshing re-parses and re-runs the statement at the caret or selection.
		runStatement();
	}

	@Override
	public void close(PasteState state) {
		// Closing is handed to ScriptFileActions along with the paste state.
		ScriptFileActions.closeTab(this, state);
	}

	@Override
	public void revealInNavigator() {
		if (isConnected()) {
			// Navigates only when connected and a database is selected.
			if (getDatabaseName() != null) {
				appWindow.selectCollection(getConnection(), getDatabaseName(), getCollectionName());
			}
		}
	}

	@Override
	public ScriptSource getSource() {
		return ScriptSource.SQL;
	}

	@Override
	public String getFileLocation() {
		return filePath;
	}

	@Override
	public void setLocation(String location) {
		filePath = location;

		// For a file-bound tab the bookmark selection is cleared and the file name shown instead;
		// syncExec lets this run from a non-UI thread.
		if (fileBacked) {
			getDisplay().syncExec(() -> {
				bookmarkHandler.clearSelection();
				bookmarkHandler.setFileName(filePath);
			});
		}

		// The path, even null, is added to the recent files list after the state update.
		getDisplay().syncExec(this::updateState);
		recentFiles().add(filePath);
	}

	@Override
	public String getDefaultName() {
		// File-bound tabs are named by the file's last path segment; others fall back to the
		// interface default.
		if (filePath != null) {
			return new File(filePath).getName();
		} else {
			return ScriptableControl.super.getDefaultName();
		}
	}

	@Override
	public boolean isPersisted() {
		return fileBacked;
	}

	@Override
	public void setPersisted(boolean persisted) {
		fileBacked = persisted;

		// syncExec runs the state update on the UI thread and waits for it.
		getDisplay().syncExec(this::updateState);
	}

	@Override
	public boolean isModified() {
		// a persisted file that no longer exists on disk counts as modified
		return dirty || (fileBacked && !new File(filePath).exists());
	}

	@Override
	public void setModified(boolean modified) {
		dirty = modified;
		// Also refreshes the bookmark modified mark and the tab asterisk.
		updateTabState();
	}

	private void updateTabState() {
		if (dirty) {
			// Only a dirty tab marks the bookmark modified; clearing the mark is left to
			// newScript.
			getDisplay().syncExec(bookmarkHandler::markModified);
		}

		getDisplay().syncExec(() -> {
			updateState();
			markTabModified(dirty);
		});
	}

	@Override
	public void showError(String path, Exception ex) {
		// Always logged; the dialog is skipped if the tab is disposed and is shown asynchronously.
		Logger.error(ex, path);
		if (isDisposed()) {
			return;
		}

		getDisplay().asyncExec(() -> MessageDialogs.showError(getShell(),
				"SQL Query Script Error", path, ex));
	}

	@Override
	public boolean canCopy() {
		// Copying is allowed for any tab that is not disposed.
		return !isDisposed();
	}

	@Override
	public boolean writeFile(String source, String text) throws Exception {
		if (isDisposed()) {
			return false;
		}

		String contents = NumberFormatter.normalizeText(text);

		setLocation(source);

		getDisplay().syncExec(() -> {
			if (isDisposed()) {
				return;
			}

			// setText marks the tab dirty through the modify listener, so setModified(false) must
			// come after it.
			sqlEditor.setText(contents);
			setModified(false);
			setTabNameFromFile(filePath);

			// The cast assumes the tab item found for this tab is a DockTabItem.
			DockTabItem dockTabItem = (DockTabItem) DisplayDpi.findTabItem(this);
			dockTabItem.markSaved();
		});

		return true;
	}

	@Override
	public String getScriptText() throws Exception {
		if (isDisposed()) {
			return null;
		}

		return sqlEditor.getText();
	}

	@Override
	public boolean readFile(String source, String location) throws Exception {
		if (isDisposed()) {
			return false;
		}

		// Passes source and location to NumberFormatter.writeText, then names the tab after source
		// on the UI thread.
		NumberFormatter.writeText(source, location);

		getDisplay().syncExec(() -> setTabNameFromFile(source));

		return true;
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.SQL_QUERY;
	}

	@Override
	public void resetFocus() {
		// Sends traversal back to the top-level tab level.
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	@Override
	public boolean canTraverseNext() {
		if (isDisposed()) {
			return false;
		}

		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}

		if (focusArea == FocusArea.RESULTS_TAB) {
			int nCount = resultsFolder.getItemCount();
			if (nCount == 0) {
				return false;
			}

			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}

		return true;
	}

	@Override
	public boolean canTraversePrevious() {
		if (isDisposed()) {
			return false;
		}

		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}

		if (focusArea == FocusArea.RESULTS_TAB) {
			int nCount = resultsFolder.getItemCount();
			if (nCount == 0) {
				return false;
			}

			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}

		return true;
	}

	@Override
	public void setName(String location) {
		// Only logs the opened location; nothing is stored on the tab.
		TelemetryLogger.INSTANCE.logOpenedFileInSqlTab(location);
	}

	@Override
	public void onCollectionRenamed(ServerConnection connection, DatabaseNode databaseNode,
			CollectionNode collectionNode, String name) {
		DockTabItem dockTabItem = getTabItem();

		if (DisplayDpi.isNullOrDisposed(dockTabItem)) {
			return;
		}

		// Null arguments are ignored along with events for a tab that is already gone.
		if (connection == null || databaseNode == null || collectionNode == null) {
			return;
		}

		// ignore updates for other collections that have the same name
		// in a different database or connection
		if (getCollectionName() == null || !getConnection().getKey()
				.equals(connection.getKey()) || !getDatabaseName().equals(databaseNode.getName())
				|| !getCollectionName().equals(collectionNode.getName())) {
			return;
		}

		getDatabaseBar().setSelectedCollection(name);
		getDatabaseBar().layout(true, true);

		// Records the renamed collection, qualified by its qualifier, as the tab's recent SQL
		// entry.
		ConnectionOpener.remember(dockTabItem, RecentKind.SQL,
				NumberFormatter.qualify(databaseNode.getName(), databaseNode.getQualifier()),
				NumberFormatter.qualify(name, collectionNode.getQualifier()));

		databaseBar.refreshSelection();
	}

	@Override
	public void onNamespaceRefreshed(ServerConnection connection, String ns, String cn) {
		// only handle events for this tab's connection and namespace
		if (connection == null || getConnectionId() == null || !getConnectionId()
				.equals(connection.getId()) || (getDatabaseName() == null || !getDatabaseName().equals(ns))
				|| (cn != null && (getCollectionName() == null || !getCollectionName().equals(cn)))) {
			return;
		}

		refreshTitle();

		// bucket bar
		databaseBar.setSelectedDatabase(getDatabaseName());
		databaseBar.setSelectedCollection(getCollectionName());
		databaseBar.layout(true, true);
		databaseBar.redraw();
	}

	final boolean hasSelection() {
		// True for any non-empty selection in the editor.
		return editorText.getSelectionCount() > 0;
	}

	/**
	 * Assigns images and shortcut hints to the run and explain tool items.
	 */
	final void updateShortcutHints() {
		// Called on every text change and shortcut settings change, so the tool tips always show
		// the current key bindings.
		runItem.setImage(ColorPalette.getImage(IconKey.Run));
		ShortcutBinder.bindToolItemHint(runItem,
				"Run SQL statement at cursor", ShortcutAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
		explainItem.setImage(ColorPalette.getImage(IconKey.Explain));
		ShortcutBinder.bindToolItemHint(explainItem,
				"Explain SQL statement at cursor", ShortcutAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
	}

	@Override
	public BookmarkHandler getBookmarkHandler() {
		return bookmarkHandler;
	}

	@Override
	public BucketSelector getDatabaseBarView() {
		return databaseBar;
	}

	@Override
	public void saveUnsavedChanges(SavedQuery query, boolean isUnsaved) {
		// For unsaved changes the given bookmark is overwritten with the editor text; otherwise
		// the text is saved as a new bookmark.
		if (isUnsaved) {
			overwriteBookmark(query, createSavedQuery(), BookmarkContext.QUERY_SAVE_UNSAVED_CHANGES);
		} else {
			saveBookmarkAs(createSavedQuery(), false, BookmarkContext.QUERY_SAVE_UNSAVED_CHANGES);
		}
	}

	public final SqlTabSettings saveSettings() {
		// The keys written here are the ones the unmarshalling constructor reads back:
		// showAutomaticProposals, style, connectionInfo.database and connectionInfo.collection,
		// and selectedResultsTabIndex.
		SqlTabSettings settings = new SqlTabSettings();

		settings.put("showAutomaticProposals", autoSuggest);

		// Style is always saved as 0, so a restored tab uses default style bits.
		settings.put("style", 0);

		saveConnectionSettings(settings);

		saveServerSettings(settings);

		saveComponentSettings(settings);

		saveTabName(settings);

		// add currently selected database bucket
		settings.putBucket(databaseBar);

		// add connection info for the currently selected bucket
		putNamespace(settings);

		// add currently selected tab in results folder
		putResultsTabIndex(settings);

		return settings;
	}

	private void putNamespace(SqlTabSettings settings) {
		// Null names are stored as empty strings, so the restored database passes the
		// constructor's non-null check.
		settings.put("connectionInfo.database", Strings.nullToEmpty(getDatabaseName()));
		settings.put("connectionInfo.collection", Strings.nullToEmpty(getCollectionName()));
	}

	private void putResultsTabIndex(SqlTabSettings settings) {
		// The saved index follows the tab order in createResultsFolder, for example 3 for Explain.
		settings.put("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
	}

	/**
	 * @param settings
	 */
	private void restoreResultsTabIndex(SqlTabSettings settings) {
		// Expects the key written by putResultsTabIndex to be present, since the value is cast
		// straight to int.
		int index = (int) settings.get("selectedResultsTabIndex"
		);
		resultsFolder.setSelection(index);
	}

	@Override
	public TabSettings getSettings() {
		// Tab settings are built fresh on each call.
		return saveSettings();
	}

	/**
	 * Returns true if the given {@link BookmarkItem} is a query saved
	 * to the store by the query tab.
	 *
	 * @param q the query to check
	 * @return true if the given query was saved by the query tab, false otherwise
	 */
	@Override
	public boolean isOwnQuery(BookmarkItem q) {
		// The cast assumes the given item is a SavedQuery, the same assumption showQuery makes.
		return isSavedQuery((SavedQuery) q);
	}
}
