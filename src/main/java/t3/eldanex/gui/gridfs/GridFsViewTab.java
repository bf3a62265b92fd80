/*
 * Shows the files of one GridFS bucket in an SWT tab and drives every file operation through the
 * main window's controller. The top rows pick the bucket, build a query (name, id, date or size
 * filter, server sort field and order) and page through results with skip and limit fields. Each
 * request goes to the controller, which answers through the GridFSView callbacks: showPage fills
 * the table, onFileAdded, onFileRemoved and onFileUpdated patch it, onProgress feeds the progress
 * bar, and onOperationFinished ends the busy state. The busy flag, statusGeneration and
 * statusThread are shared by showStatus, onOperationFinished and dispose, so at most one delayed
 * status display is live at a time. Tab state is written to TabSettings by saveState and read back
 * by the restoring constructor.
 */
package t3.eldanex.gui.gridfs;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.BucketSelector;
import eldanex.gui.MainWindow;
import eldanex.gui.ObjectType;
import eldanex.gui.TabListener;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.BucketHolder;
import app.utils.ClipboardUtils;
import app.utils.ConnectionOpener;
import app.utils.FileFilters;
import app.utils.Formatter;
import app.utils.NamedThread;
import app.utils.NamespaceType;
import app.utils.NumberFormatter;
import app.utils.Refreshable;
import app.utils.SelectionUtils;
import app.utils.ValueFormat;
import t3.utils.connman.ServerConnection;
import utils.docsview.ColumnFocusStrategy;
import utils.docsview.FileTableViewer;
import t3.utils.docsview.editors.SearchControlFactory;
import t3.utils.docsview.editors.fields.SearchControl;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListResult;
import t3.utils.gridfs.GridFSView;
import t3.utils.gridfs.StoredFile;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.TextInputs;
import t3.utils.gui.ViewerEditorSupport;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.jsoneditor.DialogHelper;
import t3.utils.errors.ParseFailure;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.shortcuts.ShortcutListeners;
import t3.utils.shortcuts.ShortcutManager;
import t3.utils.textinput.DigitVerifyListener;
import t3.utils.textinput.TextLimits;
import t3.utils.widgets.FileSelectDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataFactory;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.tabfolder.support.AbstractConnectionTab;
import t3.utils.tabfolder.support.DockTabItem;

/**
 * Besides being a UI composite, the tab is the callback target the controller receives as `this`
 * in every request, and the bucket listener that reacts to bucket changes elsewhere in the
 * application.
 */
public final class GridFsViewTab extends AbstractConnectionTab implements TabListener, Refreshable, GridFSView, BucketHolder {
    
    private static final int DEFAULT_SKIP  = 0;
    private static final int ONE           = 1;
    /**
     * Compared with dialog button indices and stored integer preferences: index 0 means "without
     * path" or "add as new files", index 1 means "with path" or "replace existing files".
     */
    private static final int FLAG_OFF      = 0;
    private static final int FLAG_ON       = ONE;
    private static final int NONE          = 0;
    /**
     * Default page size; also the default handed to TextLimits.clamp when Enter is pressed in the
     * limit field, together with MAX_LIMIT as the upper bound.
     */
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT     = 1000;
    
    final MainWindow appWindow;
    protected final Formatter formatter;
    
    // toolbar
    private Composite searchHolder;
    private SearchControl searchField  = null;
    /**
     * One remembered filter text per search-type group, so switching the search type and back
     * restores what was typed for that group; saveFilterText writes them and storeFilters persists
     * them.
     */
    private String       nameFilter    = "";
    private String       dateFilter    = "";
    private String       sizeFilter    = "";
    private String       idFilter      = "";
    protected BucketSelector bucketSelector;
    private ToolItem     sortToolItem;
    /**
     * These three flags are seeded from preferences in the constructor, replaced by
     * restoreSettings and written by storeFilters.
     */
    boolean              addAbsolutePath;
    boolean              replaceExisting;
    boolean              confirmView;
    Text                 skipText;
    Text                 limitText;
    
    // status panel
    protected Label          statusLabel;
    protected ProgressBar    progressBar;
    private ToolBar          cancelBar;
    protected Composite      statusPanel;
    
    // widgets
    private final HashMap columnWidths = new LinkedHashMap<>();
    private Composite tableHolder = null;
    private Table fileTable = null;
    FileTableViewer viewer = null;
    private EditableNode sorter = null;
    
    // resources
    protected Image fileIcon = null;
    protected Image cancelIcon = null;
    /**
     * Static, so every tab of this class shares the folder last used for adding files; it is set
     * to the parent folder of the first file chosen.
     */
    private static String lastDirectory = null;
    
    // state
    protected FileListResult currentPage = null;
    /**
     * Set by showStatus and cleared by onOperationFinished; canRunOperation and renameFile refuse
     * to start new work while it is true.
     */
    protected boolean busy = false;
    private Thread statusThread = null;
    /**
     * Incremented by each showStatus and each onOperationFinished; a status thread and the UI
     * updates it queues compare their captured value with this one and do nothing once it has
     * moved on.
     */
    private int statusGeneration = 0;
    /**
     * Written by onProgress and read by the status thread's polling loop, hence volatile so the
     * new value is visible to that thread.
     */
    private volatile int progress = NONE;
    /**
     * Set by dispose when an operation is still running, so that callbacks arriving after the
     * cancel request return without touching disposed widgets.
     */
    private boolean disposing = false;
    /**
     * 1 for ascending and -1 for descending, as setSortOrder shows; sent with every find request.
     */
    protected int sortOrder = 1;
    MappingTable searchType;
    /**
     * Server-side sort field for queries; null means no sort, matching the initial "No Sort" entry
     * of the sort combo.
     */
    protected FileField sortField = null;
    /**
     * Fallback values used when the skip or limit field cannot be parsed; both are persisted with
     * the tab.
     */
    int lastSkip = DEFAULT_SKIP;
    int lastLimit = DEFAULT_LIMIT;
    
    // paging controls
    private ToolItem firstPageItem;
    private ToolItem prevPageItem;
    private ToolItem nextPageItem;
    private ToolItem lastPageItem;

    private final DockTabItem tabItem;
    
    /**
     * Bidirectional map between fields and column titles: createTable reads it forward to title
     * columns, getFocusedColumn reads it inverse to turn a header text back into its field, so
     * titles must stay unique.
     */
    private final BiMap columnNames = ImmutableBiMap.builder()
            .put(FileField.NAME, "Name")
            .put(FileField.SIZE, "Size")
            .put(FileField.UPLOAD_DATE, "Uploaded on")
            .put(FileField.ID, "ID")
            .put(FileField.METADATA, "Metadata")
            .build();

    private static final String TAB_NAME = "GridFsViewTab";
    
    /**
     * Construction builds all widgets; init() is called only after the constructor has finished,
     * so this factory is the way to get a fully set-up tab.
     */
    public static GridFsViewTab create(
            final Composite parent,
            final MainWindow mainWindow,
            final ServerConnection connection,
            final String database, 
            final String bucket,
            final DockTabItem tabItem) {
        GridFsViewTab result = new GridFsViewTab(parent, mainWindow, connection, database, bucket, tabItem);
        result.init();
        return result;
    }
    
    /**
     * Registers as bucket listener and removes itself on dispose so the main window never calls
     * back into a disposed tab, then builds the rows top to bottom in layout order.
     */
    private GridFsViewTab(Composite parent, MainWindow mainWindow, ServerConnection connection, String database, String bucket, DockTabItem tabItem) {
        super(parent, SWT.NONE, connection);
        MainWindow.getInstance().getBucketListeners().addListener(this);
        addDisposeListener(e -> {
            MainWindow.getInstance().getBucketListeners().removeListener(this);
        });
        this.fileIcon = ColorPalette.getImage(IconKey.File);
        this.cancelIcon = ColorPalette.getImage(IconKey.Cancel);
        this.appWindow = mainWindow;
        this.formatter = mainWindow.getController().getFormatter();
        this.tabItem = tabItem;
        
        // get initial values from prefs
        this.addAbsolutePath = AppSettings.getInstance().getPreferences().getInt("gridfs_add_abs_path") == FLAG_ON;
        this.replaceExisting = AppSettings.getInstance().getPreferences().getInt("gridfs_replace") == FLAG_ON;
        // Note the negation: confirmView is true when the stored "gridfs_confirm_view" preference
        // is false.
        this.confirmView = !AppSettings.getInstance().getPreferences().getBoolean("gridfs_confirm_view");
        
        setLayout(GridLayoutBuilder.fillDefaults().build());
        createBucketSelector(database, bucket);
        WidgetUtils.addHorizontalLine(this);
        createQueryBar();
        WidgetUtils.addHorizontalLine(this);
        createPagingBar();
        createTable();
        // Must come after createTable, because it reads the table selection and writes to the
        // status label created inside createTable.
        updateStatusLabel();
        fileTable.addFocusListener(new ColorSelectionListener(this));
        tabItem.setControl(this);
    }
    
    /**
     * Restores a saved tab: it builds the widgets without a connection, copies the saved values
     * into them, and only reloads buckets and runs the first query from the restoreConnection
     * callback once a connection exists.
     */
    GridFsViewTab(TabSettings initialSettings, TabContext tabContext) {
        this(
                (Composite)tabContext.get("parent"),
                (MainWindow)tabContext.get("appWindow"),
                null,
                (String)initialSettings.get("database"),
                (String)initialSettings.get("bucket"),
                (DockTabItem)tabContext.get("tabItem"));
        initialSettings.bind(bucketSelector);
        initRestored();
        // Needs the skip and limit fields built by the delegated constructor, and rebuilds the
        // search control for the restored search type.
        restoreSettings(initialSettings);
        refreshTitle();
        restoreConnection(initialSettings, (Consumer<ServerConnection>) connection -> {
            bucketSelector.reload(connection);
            runConnected(this::refresh);
            getParent().redraw();
        });
    }
    
    public void closeTab() {
        closeTabItem();
        appWindow.updateTabs(getShell());
    }
    
    /**
     * Interrupting the status thread ends its sleep loop; when an operation is running, disposing
     * is set before the cancel request so the callbacks it triggers are ignored.
     */
    @Override
    public void dispose() {
        if (statusThread != null)
            statusThread.interrupt();
        if (busy) {
            disposing = true;
            appWindow.getController().cancel(this);
        }
        super.dispose();
    }

    private void createBucketSelector(String database, String bucket) {
        Composite area = new Composite(this, SWT.NONE);
        area.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 5, 5).build());
        area.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 4).grab(true, false).build());
        bucketSelector = BucketSelector.create(area, getConnection(), database, bucket, ObjectType.BUCKET, Optional.empty());
        bucketSelector.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).build());
    }
    
    private void createQueryBar() {
        Composite area = new Composite(this, SWT.NONE);
        area.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).build());
        // Six columns hold, in order, the search-type combo, the search control holder, the run
        // button, the "Sort by" label, the sort combo and the sort-order button.
        area.setLayout(GridLayoutBuilder.swtDefaults().numColumns(6).equalWidth(false).spacing(2, 0).margins(0, 0).extendedMargins(8, 8, 5, 5).build());
        Combo combo = (Combo) TextFactory.COMBO.create(area);
        combo.add("File search"); // 0
        combo.add("ID search"); // 1
        combo.add("Uploaded before"); // 2
        combo.add("Uploaded after"); // 3
        combo.add("File size smaller"); // 4
        combo.add("File size larger"); // 5
        combo.select(0);
        combo.addSelectionListener(new SearchTypeListener(this, combo));
        // Matches combo index 0 ("File search"); updateSearchControl at the end of this method
        // reads it to choose the control type.
        searchType = MappingTable.FILE_NAME;
        registerControl(combo, "searchType");
        searchHolder = new Composite(area, SWT.NONE);
        searchHolder.setLayoutData(LayoutDataFactory.swtDefaults().align(4, 16777216).grab(true, false).build());
        searchHolder.setLayout(SimpleGridLayouts.withColumns(1));
        ToolBar tb = (ToolBar) TextFactory.TOOL_BAR.create(area);
        tb.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(false, false).build());
        ToolItem ti = new ToolItem(tb, SWT.PUSH);
        ti.setImage(ColorPalette.getImage(IconKey.Run));
        ShortcutManager.setToolTip(ti, "(Re-)Run query", ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW);
        ti.addSelectionListener(new RunQueryListener(this));
        new Label(area, SWT.NONE).setText("Sort by");
        Combo combo2 = (Combo) TextFactory.COMBO.create(area);
        combo2.add("No Sort");
        combo2.add("File Name");
        combo2.add("Size");
        combo2.add("File ID");
        combo2.add("Upload Date");
        combo2.addSelectionListener(new CycleException(this, combo2));
        combo2.select(0);
        registerControl(combo2, "sortBy");
        // Matches the initially selected "No Sort" entry.
        sortField = null;
        tb = (ToolBar) TextFactory.TOOL_BAR.create(area);
        tb.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(false, false).build());
        sortToolItem = new ToolItem(tb, SWT.PUSH);
        sortToolItem.addSelectionListener(new SortToggleListener(this));
        // Must run after sortToolItem exists, because setSortOrder sets its image and tooltip.
        setSortOrder(1);
        updateSearchControl();
    }
    
    /**
     * Called on every text change of the search control and copies the text into the filter
     * variable for the group of the given type; FILE_NAME and any other unlisted type fall into
     * the name filter.
     */
    private void saveFilterText(MappingTable searchType) {
        switch (searchType) {
            case ID:
                idFilter = searchField.getText().getText();
                break;
            case UPLOADED_AFTER:
            case UPLOADED_BEFORE:
                dateFilter = searchField.getText().getText();
                break;
            case LARGER:
            case SMALLER:
                sizeFilter = searchField.getText().getText();
                break;
            default:
                nameFilter = searchField.getText().getText();
                break;
        }
        markModified();
    }
    
    /**
     * Replaces the search control with one typed for the current searchType (object id, date, long
     * number or plain text) and fills it with that group's saved filter text.
     */
    final void updateSearchControl() {
        if (searchField != null)
            searchField.dispose();
        switch (searchType) {
            case ID:
                searchField = SearchControlFactory.create(FieldType.OBJECT_ID, searchHolder);
                // The text is set before the modify listener is attached below, so seeding the
                // control does not call saveFilterText or mark the tab modified.
                searchField.getText().setText(idFilter);
                break;
            case UPLOADED_AFTER:
            case UPLOADED_BEFORE:
                searchField = SearchControlFactory.create(FieldType.DATE, searchHolder);
                searchField.getText().setText(dateFilter);
                break;
            case LARGER:
            case SMALLER:
                searchField = SearchControlFactory.create(FieldType.NUMBER_LONG, searchHolder);
                searchField.getText().setText(sizeFilter);
                break;
            default:
                searchField = SearchControlFactory.createTextControl(searchHolder);
                searchField.getText().setText(nameFilter);
                break;
        }
        searchField.getText().addModifyListener(
                e -> saveFilterText(searchType)
                );
        ShortcutBinder sc = new ShortcutBinder();
        // Enter in the search control runs the query with the current skip value.
        sc.onKey(ShortcutManager.enterKey()).run(this::runSearch);
        searchField.getText().addKeyListener(ShortcutListeners.keyListener(sc));
        searchField.getText().addFocusListener(new SearchFocusListener(this));
        searchField.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).build());
        searchField.setClearable(true);
        // The holder must be laid out again because its single child was just replaced.
        searchHolder.layout(true, true);
    }
    
    /**
     * Updates the order and the toggle button's look; 1 and -1 each get their own icon and
     * tooltip, and any other value changes sortOrder but leaves the button as it was.
     */
    final void setSortOrder(int newOrder) {
        sortOrder = newOrder;
        if (sortOrder == 1) {
            sortToolItem.setImage(ColorPalette.getImage(IconKey.SortDescending));
            sortToolItem.setToolTipText("Current order: ascending");
        }
        else if (sortOrder == -1) {
            sortToolItem.setImage(ColorPalette.getImage(IconKey.SortAscending));
            sortToolItem.setToolTipText("Current order: descending");
        }
    }
    
    protected void createPagingBar() {
        Composite area = new Composite(this, SWT.NONE);
        // Nine columns: first/previous buttons, skip label, skip field, next/last buttons, limit
        // label, limit field, separator line, file-action toolbar and settings button.
        area.setLayout(GridLayoutBuilder.fillDefaults().numColumns(9).spacing(5, 0).margins(8, 5).build());
        area.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).build());
        final ToolBar tb_nav1 = (ToolBar) TextFactory.TOOL_BAR.create(area);
        tb_nav1.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(false, false).build());
        firstPageItem = new ToolItem(tb_nav1, SWT.PUSH);
        firstPageItem.setImage(ColorPalette.getImage(IconKey.FirstPage));
        firstPageItem.setToolTipText("Show first page of files");
        firstPageItem.addSelectionListener(new FirstPageListener(this));
        prevPageItem = new ToolItem(tb_nav1, SWT.PUSH);
        prevPageItem.setImage(ColorPalette.getImage(IconKey.PrevPage));
        prevPageItem.setToolTipText("Show previous page of files");
        prevPageItem.addSelectionListener(new PrevPageListener(this));
        final Label skipLabel = new Label(area, SWT.NONE);
        skipLabel.setText("Skip");
        skipLabel.setLayoutData(LayoutDataFactory.fillDefaults().align(16384, 16777216).grab(false, false).build());
        skipLabel.setToolTipText("Skip this number of files");
        skipText = (Text) TextFactory.TEXT.create(area);
        skipText.setLayoutData(LayoutDataFactory.fillDefaults().align(131072, 16777216).hint(50, -1).build());
        skipText.setToolTipText("Skip this number of files");
        // Starts at 0; showPage later overwrites both paging fields with the skip and limit of the
        // page actually shown.
        skipText.setText(Integer.toString(DEFAULT_SKIP));
        skipText.addFocusListener(new SkipFocusListener(this));
        ShortcutBinder scmap = new ShortcutBinder();
        scmap.onKey(ShortcutManager.enterKey()).run(
                () -> {
                    TextLimits.parseOrDefault(skipText, DEFAULT_SKIP);
                    runSearch();
                });
        skipText.addKeyListener(ShortcutListeners.keyListener(scmap));
        skipText.addVerifyListener(new DigitVerifyListener());
        TextInputs.selectAllOnFocus(skipText);
        final ToolBar tb_nav2 = (ToolBar) TextFactory.TOOL_BAR.create(area);
        tb_nav2.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(false, false).build());
        nextPageItem = new ToolItem(tb_nav2, SWT.PUSH);
        nextPageItem.setImage(ColorPalette.getImage(IconKey.NextPage));
        nextPageItem.setToolTipText("Show next page of files");
        nextPageItem.addSelectionListener(new CustomColorListener(this));
        lastPageItem = new ToolItem(tb_nav2, SWT.PUSH);
        lastPageItem.setImage(ColorPalette.getImage(IconKey.LastPage));
        lastPageItem.setToolTipText("Show last page of files");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        final Label pageSizeLabel = new Label(area, SWT.NONE);
        pageSizeLabel.setText("Limit");
        pageSizeLabel.setLayoutData(LayoutDataFactory.fillDefaults().align(16384, 16777216).grab(false, false).build());
        pageSizeLabel.setToolTipText("Number of files to display");
        limitText = (Text) TextFactory.TEXT.create(area);
        limitText.setLayoutData(LayoutDataFactory.fillDefaults().align(131072, 16777216).hint(40, -1).build());
        limitText.setToolTipText("Number of files to display");
        limitText.setText(Integer.toString(DEFAULT_LIMIT));
        limitText.addFocusListener(new LimitFocusListener(this));
        scmap = new ShortcutBinder();
        scmap.onKey(ShortcutManager.enterKey()).run(
                () -> {
                    // On Enter the limit text goes through TextLimits.clamp with the default of
                    // 100 and the maximum of 1000 before executeSearch parses it.
                    TextLimits.clamp(limitText, DEFAULT_LIMIT, MAX_LIMIT);
                    runSearch();
                });
        limitText.addKeyListener(ShortcutListeners.keyListener(scmap));
        limitText.addVerifyListener(new DigitVerifyListener());
        TextInputs.selectAllOnFocus(limitText);
        WidgetUtils.addVerticalLine(area, LayoutDataFactory.swtDefaults().hint(8, 16).align(16777216, 16777216).grab(false, false).build());
        
        // crud toolbar
        final ToolBar crudToolbar = (ToolBar) TextFactory.TOOL_BAR.create(area);
        crudToolbar.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(true, false).build());
        ToolItem addItem = new ToolItem(crudToolbar, SWT.PUSH);
        addItem.setImage(ColorPalette.getImage(IconKey.Add));
        ShortcutManager.setToolTip(addItem, "Add files", ShortcutAction.MAIN_MENU_GRIDFS_ADD_FILE);
        addItem.addSelectionListener(new EditorSupportBase(this));
        final ToolItem removeItem = new ToolItem(crudToolbar, SWT.PUSH);
        removeItem.setImage(ColorPalette.getImage(IconKey.Remove));
        ShortcutManager.setToolTip(removeItem, "Delete files", ShortcutAction.MAIN_MENU_GRIDFS_REMOVE_FILE);
        removeItem.addSelectionListener(new RemoveFilesListener(this));
        final ToolItem saveToItem = new ToolItem(crudToolbar, SWT.PUSH);
        saveToItem.setImage(ColorPalette.getImage(IconKey.Save));
        ShortcutManager.setToolTip(saveToItem, "Save to disk", ShortcutAction.MAIN_MENU_GRIDFS_SAVE_FILE);
        saveToItem.addSelectionListener(new ComboSelectionListener(this));
        final ToolItem viewItem = new ToolItem(crudToolbar, SWT.PUSH);
        viewItem.setImage(ColorPalette.getImage(IconKey.Search));
        ShortcutManager.setToolTip(viewItem, "View file", ShortcutAction.MAIN_MENU_GRIDFS_VIEW_FILE);
        viewItem.addSelectionListener(new ViewFileListener(this));
        final ToolItem metadataItem = new ToolItem(crudToolbar, SWT.PUSH);
        metadataItem.setImage(ColorPalette.getImage(IconKey.DocumentEdit));
        ShortcutManager.setToolTip(metadataItem, "Edit metadata", ShortcutAction.MAIN_MENU_GRIDFS_EDIT_META_DATA);
        metadataItem.addSelectionListener(new EditMetadataListener(this));
        
        // The menu's parent is the shell, not this tab, so the dispose listener below is needed to
        // dispose it together with the tab.
        final Menu settingsMenu = new Menu(getShell(), SWT.POP_UP);
        WidgetUtils.attachMenu(area, settingsMenu);
        addDisposeListener(e -> {
            settingsMenu.dispose();
        });
        WidgetUtils.attachMenu(area, settingsMenu);
        settingsMenu.addMenuListener(new GridDataBuilder(this, settingsMenu));

        // settings menu
        final ToolBar tb_options = (ToolBar) TextFactory.TOOL_BAR.create(area);
        tb_options.setLayoutData(LayoutDataFactory.fillDefaults().align(131072, 16777216).grab(false, false).build());
        final ToolItem ti_options = new ToolItem(tb_options, SWT.PUSH);
        ti_options.setImage(ColorPalette.getImage(IconKey.CogWheel));
        ti_options.setToolTipText("Settings");
        ti_options.addSelectionListener(new SettingsListener(this, ti_options, tb_options, settingsMenu));
    }
    
    /**
     * Builds the three-column status row: a cancel button hidden until showStatus reveals it, a
     * progress bar on a 0 to 100 scale that starts collapsed, and the status label.
     */
    protected Composite createStatusBar(Composite parent) {
        statusPanel = new Composite(parent, SWT.NONE);
        statusPanel.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, false).build());
        statusPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).spacing(5, 0).margins(4, 3).build());
        statusPanel.addPaintListener(
                e -> WidgetUtils.drawBorder(e.gc, statusPanel, false, true, true, true));
        cancelBar = (ToolBar) TextFactory.TOOL_BAR.create(statusPanel);
        cancelBar.setVisible(false);
        final ToolItem tbi_cancel = new ToolItem(cancelBar, SWT.PUSH);
        tbi_cancel.setImage(cancelIcon);
        tbi_cancel.addSelectionListener(new ExportOptionsPage(this));
        progressBar = new ProgressBar(statusPanel, SWT.HORIZONTAL);
        progressBar.setLayoutData(LayoutDataFactory.fillDefaults().align(4, 16777216).grab(false, false).build());
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        setProgressVisible(false);
        statusLabel = new Label(statusPanel, SWT.NONE);
        statusLabel.setLayoutData(LayoutDataFactory.fillDefaults().align(16384, 16777216).grab(false, false).build());
        return statusPanel;
    }
    
    /**
     * Builds the file table with its columns, label providers, sorter, shortcuts, drag and drop,
     * cell focus handling, context menu and status bar; when called again it first records the old
     * table's column widths by title and disposes it.
     */
    private void createTable() {
        tableHolder = new Composite(this, SWT.NONE);
        tableHolder.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).build());
        tableHolder.setLayoutData(LayoutDataFactory.swtDefaults().grab(true, true).build());
        if (fileTable != null && !fileTable.isDisposed()) {
            // remember the column widths of the previous table
            for (TableColumn col : fileTable.getColumns())
                columnWidths.put(col.getText(), col.getWidth());
            fileTable.dispose();
        }
        fileTable = (Table) TextFactory.TABLE.create(tableHolder);
        fileTable.setLayoutData(
                LayoutDataFactory.fillDefaults().align(4, 4).grab(true, true).build()
                );
        
        // name
        viewer = new FileTableViewer(fileTable);
        // Columns are added in the order name, size, upload date, id, metadata; getFocusedColumn
        // relies on the first five indices being exactly these titled columns.
        TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.NONE);
        TableColumn col = tvc.getColumn();
        col.setText((String)columnNames.get(FileField.NAME));
        col.setWidth((Integer)columnWidths.getOrDefault(col.getText(), 250));
        tvc.setLabelProvider(new NameLabelProvider(this));
        col.addSelectionListener(new NameSortListener(this, col));
        // Only the name column has editing support; renameSelected starts editing at column index
        // 0 for this reason.
        tvc.setEditingSupport(new CollectionConfig(this, viewer));
        
        // size
        tvc = new TableViewerColumn(viewer, SWT.NONE);
        col = tvc.getColumn();
        col.setText((String)columnNames.get(FileField.SIZE));
        col.setWidth((Integer)columnWidths.getOrDefault(col.getText(), 100));
        tvc.setLabelProvider(new ProfilerView(this));
        col.addSelectionListener(new SizeSortListener(this, col));
        
        // upload date
        tvc = new TableViewerColumn(viewer, SWT.NONE);
        col = tvc.getColumn();
        col.setText((String)columnNames.get(FileField.UPLOAD_DATE));
        col.setWidth((Integer)columnWidths.getOrDefault(col.getText(), 150));
        tvc.setLabelProvider(new DateLabelProvider(this));
        col.addSelectionListener(new DateSortListener(this, col));
        
        // id
        tvc = new TableViewerColumn(viewer, SWT.NONE);
        col = tvc.getColumn();
        col.setText((String)columnNames.get(FileField.ID));
        col.setWidth((Integer)columnWidths.getOrDefault(col.getText(), 125));
        tvc.setLabelProvider(new IdLabelProvider(this));
        col.addSelectionListener(new IdSortListener(this, col));
        
        // metadata
        tvc = new TableViewerColumn(viewer, SWT.NONE);
        col = tvc.getColumn();
        col.setText((String)columnNames.get(FileField.METADATA));
        col.setWidth((Integer)columnWidths.getOrDefault(col.getText(), 300));
        tvc.setLabelProvider(new MetadataLabelProvider(this));
        
        // misc
        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.RECREATE);
        viewer.setContentProvider(new ArrayContentProvider());
        // The comparator sorts the rows already loaded on the client; applySort changes its field
        // when a column header is clicked.
        sorter = new EditableNode(formatter);
        viewer.setComparator(sorter);
        fileTable.addMouseListener(new DpiUtil(this));
        fileTable.addSelectionListener(new SelectionChangeListener(this));
        
        // shortcuts
        ShortcutBinder sc = new ShortcutBinder();
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_VIEW_FILE).run(
                this::viewSelected);
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_RENAME_FILE).run(
                this::renameSelected);
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_REMOVE_FILE).run(
                this::removeSelected);
        sc.onAction(ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT).run(
                this::copySelectedValue);
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_EDIT_META_DATA).run(
                this::editMetadata);
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_ADD_FILE).run(
                this::addFiles);
        sc.onAction(ShortcutAction.MAIN_MENU_GRIDFS_SAVE_FILE).run(
                this::saveSelectedToDisk);
        // Enter opens the metadata editor only when the focused cell is in the metadata column and
        // exactly one row is selected; otherwise the key is left to the table.
        sc.onKey(ShortcutManager.enterKey())
                .when((Predicate<Void>) dummyArg ->
                        getFocusedField() == FileField.METADATA
                        && SelectionUtils.isSingle(fileTable.getSelection())
                        )
                .run(this::editMetadata);
        sc.onAction(ShortcutAction.FIND_REPLACE_OPEN_FIND).run(
                () -> {
                    if (searchField != null) {
                        searchField.getText().selectAll();
                        searchField.getText().setFocus();
                    }
                });
        ShortcutListeners.install(fileTable, sc);
        
        // drag & drop
        final int operations = DND.DROP_MOVE;
        final Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
        viewer.addDragSupport(operations, transferTypes, new ProfilerColumnSet(this));
        DropTarget dropTarget = new DropTarget(fileTable, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        final FileTransfer fTransfer = FileTransfer.getInstance();
        final Transfer[] transferTypes2 = new Transfer[] { fTransfer };
        dropTarget.setTransfer(transferTypes2);
        dropTarget.addDropListener(new ProfilerCanvas(this, fTransfer));
        
        // The focus cell manager tracks the focused cell, which getFocusedColumn reads through the
        // column viewer editor set up by TableViewerEditor.create.
        TableViewerFocusCellManager manager = new TableViewerFocusCellManager(viewer, 
                new ColumnFocusStrategy(viewer));
        ViewerEditorSupport editorSupport = new ViewerEditorSupport(viewer, false, false, 13);
        viewer.attachFocusCellManager(manager);
        TableViewerEditor.create(viewer, manager, editorSupport, 40);

        final Menu mnu_files = new Menu(fileTable);
        mnu_files.addMenuListener(new TableMenuListener(this, mnu_files));
        fileTable.setMenu(mnu_files);
        // The status bar is placed inside the table holder, directly under the table.
        createStatusBar(tableHolder);
    }

    /**
     * Gives the raw text of one cell for copying: metadata uses the stored raw text when present
     * and otherwise shell-style JSON of the value, and an unhandled field yields null, which
     * copySelectedValue skips.
     */
    private String cellText(StoredFile doc, FileField field) {
        switch (field) {
            case NAME:
                return doc.getName();
            case SIZE:
                return formatter.format(doc.getLength());
            case UPLOAD_DATE:
                return formatter.format(doc.getUploadDate());
            case ID:
                return formatter.format(doc.getId());
            case METADATA:
                if (doc.hasRawMetadata())
                    return doc.getRawMetadata();
                else
                    return formatAsShell(doc.getMetadata());
            default:
                return null;
        }
    }
    
    /**
     * Gives "" for null; a DocumentField uses the formatter's field text and any other value is
     * converted as mongoexport JSON, then the text is cut to 256 characters.
     */
    final String formatValue(Object document) {
        if (document == null)
            return "";
        String text;
        if (document instanceof DocumentField)
            text = formatter.formatField((DocumentField)document);
        else {
            text = formatter.forExport(ExportFormat.JSON_MONGOEXPORT).convert(document).text;
        }
        // limit to 256 characters
        text = NumberFormatter.truncate(text, 256);
        return text;
    }
    
    /**
     * Unlike formatValue, null yields null here; other values are rendered in shell syntax as a
     * bare value.
     */
    private String formatAsShell(Object document) {
        if (document == null)
            return null;
        return formatter.forExport(ExportFormat.JSON_MONGO_SHELL).convertValue(document, ValueFormat.FIELD_VALUE_ONLY).text;
    }
    
    /**
     * Object, document and array fields are shown as shell-syntax values, other fields by their
     * field text, and non-field values through the shell formatter; the result is cut to 256
     * characters and null stays null.
     */
    final String formatForDisplay(Object value) {
        if (value == null)
            return null;
        String text;
        if (value instanceof DocumentField) {
            formatter.formatField((DocumentField)value);
            DocumentField dValue = (DocumentField)value;
            if (isComplexField(dValue)) {
                text = formatter.getShellFormatter().convertValue(dValue, ValueFormat.FIELD_VALUE_ONLY).text;
            }
            else {
                text = formatter.formatFieldText(dValue);
            }
        }
        else {
            text = formatter.getShellFormatter().convertValue(value, ValueFormat.NONE).text;
        }
        // limit to 256 characters
        text = NumberFormatter.truncate(text, 256);
        return text;
    }
    
    private static boolean isComplexField(DocumentField value) {
        return value.getFieldType() == FieldType.OBJECT 
               || value.getFieldType() == FieldType.DOCUMENT
               || value.getFieldType() == FieldType.ARRAY;
    }
    
    /**
     * Re-sorts only the rows currently in the table; the server-side sortField and sortOrder used
     * by queries are not changed here.
     */
    void applySort(TableColumn col, FileField newSortField) {
        sorter.setSortField(newSortField);
        fileTable.setSortColumn(col);
        fileTable.setSortDirection(sorter.getSortDirection());
        viewer.refresh();
    }
    
    /**
     * Derives which actions the current selection allows. For example, three selected files allow
     * add, remove and save but not rename, view or metadata editing; one selected StoredFile
     * allows all of them. A read-only connection then clears add, rename, metadata and remove,
     * leaving save and view.
     */
    public SelectionState getSelectionState() {
        SelectionState state = new SelectionState();
        TableItem[] selection = fileTable.getSelection();
        if (selection != null && selection.length > 0) {
            state.canSaveToDisk = true;
            state.canRemove = true;
        }
        state.canAdd = true;
        if (selection != null && selection.length == 1) {
            state.canRename = true;
            state.canEditMetadata = selection[0].getData() instanceof StoredFile;
            if (selection[0].getData() instanceof StoredFile) {
                state.canView = true;
            }
        }
        if (isReadOnly()) {
            state.canAdd = false;
            state.canRename = false;
            state.canEditMetadata = false;
            state.canRemove = false;
        }
        return state;
    }
    
    /**
     * Fills the context menu from getSelectionState, adding each action only when allowed, then
     * refresh and copy are always added after separators.
     */
    public void populateMenu(Menu menu) {
        SelectionState state = getSelectionState();
        boolean separate = false;
        if (state.canAdd) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("Add Files...");
            mi.setImage(ColorPalette.getImage(IconKey.Add));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_ADD_FILE);
            mi.addSelectionListener(new AddFilesMenuListener(this));
        }
        if (state.canRemove) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("Remove File(s)");
            mi.setImage(ColorPalette.getImage(IconKey.Remove));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_REMOVE_FILE);
            mi.addSelectionListener(new RemoveMenuListener(this));
        }
        if (state.canSaveToDisk) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("Save To Disk...");
            mi.setImage(ColorPalette.getImage(IconKey.Save));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_SAVE_FILE);
            mi.addSelectionListener(new SaveMenuListener(this));
        }
        if (state.canRename) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("Rename File...");
            mi.setImage(ColorPalette.getImage(IconKey.Blank));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_RENAME_FILE);
            mi.addSelectionListener(new RenameMenuListener(this));
        }
        if (state.canView) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("View File");
            mi.setImage(ColorPalette.getImage(IconKey.Search));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_VIEW_FILE);
            mi.addSelectionListener(new SortMode(this));
        }
        if (state.canEditMetadata) {
            separate = true;
            MenuItem mi = new ColorMenuItem(menu, SWT.NONE);
            mi.setText("Edit metadata...");
            mi.setImage(ColorPalette.getImage(IconKey.DocumentEdit));
            ShortcutManager.setAccelerator(mi, ShortcutAction.MAIN_MENU_GRIDFS_EDIT_META_DATA);
            mi.addSelectionListener(new EditMetaMenuListener(this));
        }
        if (separate) {
            separate = false;
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (separate) 
            new MenuItem(menu, SWT.SEPARATOR);
        MenuItem mi_refresh = new ColorMenuItem(menu, SWT.NONE);
        mi_refresh.setText("Refresh View");
        mi_refresh.setImage(ColorPalette.getImage(IconKey.Run));
        ShortcutManager.setAccelerator(mi_refresh, ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW);
        mi_refresh.addSelectionListener(new RefreshMenuListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem mi_copy = new ColorMenuItem(menu, SWT.NONE);
        mi_copy.setText("Copy");
        mi_copy.setImage(ColorPalette.getImage(IconKey.Copy));
        ShortcutManager.setAccelerator(mi_copy, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
        mi_copy.addSelectionListener(new CopyMenuListener(this));
    }
    
    /**
     * Starts in-place editing of the name cell; the busy check happens later, in renameFile, when
     * the edit is applied.
     */
    public void renameSelected() {
        if (!AppEnvironment.checkFeature(getShell(), AppFeature.GRIDFS_TAB))
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length != 1)
            return;
        if (!(selection[0].getData() instanceof StoredFile))
            return;
        viewer.editElement(selection[0].getData(), 0);
    }
    
    /**
     * Opens a JSON dialog for the selected file's metadata and loops until the text parses or the
     * user leaves; a file without metadata starts from an empty object template.
     */
    public void editMetadata() {
        if (!canRunOperation())
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length != 1)
            return;
        if (!(selection[0].getData() instanceof StoredFile))
            return;
        StoredFile doc = (StoredFile) selection[0].getData();
        String text;
        if (doc.getMetadata() == null)
            text = "{\n    \n}";
        else
            text = formatter.getShellFormatter().convertValue(doc.getMetadata(), ValueFormat.FIELD_VALUE_ONLY).text;
        int editStartLine = 0, editStartCol = 0;
        do {
            // show dialog
            DialogHelper dlg = new MetadataDialog(getShell(), editStartLine, editStartCol);
            dlg.setHeading(doc.getName() + " - Metadata");
            dlg.setOkButtonText("Update");
            dlg.setJson(text);
            int rc = dlg.open();
            // Return code 0 accepts the text; 3 clears the metadata and any other code, such as
            // cancel or closing, aborts.
            if (rc != 0) {
                if (rc != 3)
                    return;
                // button 3 clears the metadata
                text = null;
                break;
            }

            // update field
            text = dlg.getJson();
            // A blank text is turned into an empty document so that it still parses.
            if (StringUtils.isBlank(text))
                text = "{ }";

            // verify content
            try {
                // Only a successful parse leaves the loop; on failure the error position is shown
                // and the dialog reopens with the edited text.
                appWindow.getController().parseJson(text);
                break;
            }
            catch (ParseFailure pex) {
                MessageDialogs.showMessage(getShell(), "JSON Parse Error", 
                        pex.getMessage() + " at line " + pex.getLine() + ", col " + pex.getColumn());
                editStartLine = pex.getOffset();
                editStartCol = editStartLine;
            }
        } while (true);
        // text is null here when the metadata is to be cleared; the status is shown only when the
        // controller accepted the request.
        if (appWindow.getController().updateMetadata(getConnection(), getDatabaseName(), getCollectionName(), this, doc, text))
            showStatus("Update metadata...", false);
    }
    
    public void setDatabase(String database) {
        bucketSelector.setDatabase(database);
        markModified();
    }

    @Override
    public void refreshTitle() {
        ConnectionOpener.setTabTitle(
                tabItem,
                NamespaceType.GRID_FS,
                ServerConnection.describeDatabase(
                        getConnection(), 
                        getDatabaseName()),
                ServerConnection.describeCollection(
                        getConnection(), 
                        getDatabaseName(),
                        getCollectionName(),
                        ObjectType.BUCKET));
    }

    @Override
    public String getCollectionName() {
        // The tab's "collection" is the bucket chosen in the bucket selector.
        return bucketSelector.getBucketName();
    }

    public void setBucket(String bucket) {
        bucketSelector.setBucket(bucket);
        markModified();
    }

    /**
     * Checks the feature gate first and then the busy flag, showing a message when an earlier
     * operation is still running.
     */
    private boolean canRunOperation() {
        if (!AppEnvironment.checkFeature(getShell(), AppFeature.GRIDFS_TAB)) 
            return false;
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return false;
        }
        return true;
    }
    
    /**
     * Asks for the target folder first, then requires every selected StoredFile to have a
     * non-empty name; a single unnamed file cancels the whole save, while rows that are not
     * StoredFile objects are skipped.
     */
    public void saveSelectedToDisk() {
        if (!canRunOperation())
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length == 0)
            return;
        DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.NONE);
        dlg.setText("Save To Disk");
        dlg.setMessage("Select the target directory");
        String selectedPath = dlg.open();
        if (selectedPath == null)
            return;
        // verify that all files to save have usable (= non-empty) names
        List<StoredFile> files = new ArrayList<>();
        for (TableItem item : selection) {
            Object itemData = item.getData();
            if (!(itemData instanceof StoredFile))
                continue;
            StoredFile doc = (StoredFile) itemData;
            if (Strings.isNullOrEmpty(doc.getName())) {
                MessageDialogs.showMessage(getShell(), "Save To Disk", "A file in your selection does not have a file name.\n\nPlease rename it first.");
                return;
            }
            files.add(doc);
        }
        appWindow.getController().saveFiles(
                getConnection(),
                getDatabaseName(),
                getCollectionName(),
                this,
                files, 
                selectedPath);
    }
    
    /**
     * Button index 0 is "Remove files"; cancel or closing the dialog aborts, and only StoredFile
     * rows are sent for removal.
     */
    public void removeSelected() {
        if (!canRunOperation())
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length == 0)
            return;
        int rc = MessageDialogs.ask(getShell(), // parent
                "Remove files",               // title
                "Remove selected file(s) ?",  // message
                MessageDialog.QUESTION,       // icon
                // buttons
                new String[] { 
                        "&Remove files", 
                        "&Cancel",
                },
                0);                            // default
        if (rc != 0)
            return;
        List<StoredFile> files = new ArrayList<>();
        for (TableItem item : selection) {
            Object itemData = item.getData();
            if (itemData instanceof StoredFile)
                files.add((StoredFile) itemData);
        }
        appWindow.getController().removeFiles(getConnection(), getDatabaseName(), getCollectionName(), this, files);
        showStatus("Removing files", true);
    }

    
    /**
     * Asks two remembered questions and returns a Pair of (path flag, replace flag), or null if
     * either is cancelled (index 2) or closed. For example, "Add with path" then "Add as new
     * files" gives Pair(1, 0), which addFiles turns into preserve path true and replace false.
     */
    final Pair askAddOptions() {
        int returnCode = MessageDialogs.askRemembered(getShell(), 
                "Add Files", 
                "Add file(s) with absolute paths?", 
                MessageDialog.QUESTION, // icon
                "gridfs_add_abs_path",
                new String[] { "Add without path", "Add with path", IDialogConstants.CANCEL_LABEL },
                FLAG_OFF, // default index
                2);       // cancel index
        if (returnCode != FLAG_OFF && returnCode != FLAG_ON)   // cancelled or closed dialog?
            return null;
        String prompt = "MongoDB allows you to store multiple files of the same name.\n\n" +
                        "Do you want to replace existing files with the same name?";
        int replDefault = FLAG_OFF;
        int replaceCode = MessageDialogs.askRemembered(getShell(), 
                "Add Files", 
                prompt, 
                MessageDialog.QUESTION, // icon
                "gridfs_replace",
                new String[] { "Add as new files", "Replace existing files", IDialogConstants.CANCEL_LABEL },
                replDefault, // default
                2);           // cancel index
        if (replaceCode != FLAG_OFF && replaceCode != FLAG_ON)   // cancelled or closed dialog?
            return null;
        return new Pair(Integer.valueOf(returnCode), Integer.valueOf(replaceCode));
    }
    
    /**
     * Picks files, asks the add options, then hands the list to the controller; nothing is sent if
     * no file is chosen or the options are cancelled.
     */
    public void addFiles() {
        if (!canRunOperation())
            return;
        List<File> selectedFiles = new FileSelectDialog(getShell(), "Add Files")
                .setFilters(FileFilters.ALL_FILES)
                .setDirectory(lastDirectory)
                .openFiles();
        if (selectedFiles.isEmpty())
            return;
        Pair options = askAddOptions();
        if (options == null)
            return;
        // Updated only after the options are confirmed, so a cancelled add keeps the previous
        // folder.
        lastDirectory = selectedFiles.get(0).getParent();
        appWindow.getController().addFiles(
                getConnection(), 
                getDatabaseName(), 
                getCollectionName(), 
                this,
                selectedFiles, 
                ((Integer)options.getFirst()).intValue() == FLAG_ON, // preserve path?
                ((Integer)options.getSecond()).intValue() == FLAG_ON // overwrite existing?
                );
        showStatus("Adding files", true);
    }
    
    public void viewSelected() {
        if (!canRunOperation())
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length != 1)
            return;
        if (!(selection[0].getData() instanceof StoredFile))
            return;
        StoredFile doc = (StoredFile) selection[0].getData();
        
        // confirm
        int returnCode = MessageDialogs.askRemembered(getShell(), 
                "View File", 
                doc.getName() + "\n\nOpen with default viewer?", 
                MessageDialog.QUESTION, // icon
                "gridfs_confirm_view",
                new String[] { "View file", IDialogConstants.CANCEL_LABEL },
                0,  // default index
                1); // cancel index
        if (returnCode != 0)
            return;
        appWindow.getController().viewFile(getConnection(), getDatabaseName(), getCollectionName(), this, doc);
        showStatus("Opening file", false);
    }

    private void setStatusText(String text) {
        statusLabel.setText(text);
        statusPanel.layout(true, true);
    }

    /**
     * With one selected StoredFile the label shows its name; with one selected row of another kind
     * the label is left unchanged; any other count shows the number with the word from
     * NumberFormatter.plural.
     */
    final void updateStatusLabel() {
        TableItem[] selection = fileTable.getSelection();
        if (selection.length == 1) {
            if (selection[0].getData() instanceof StoredFile) {
                StoredFile file = (StoredFile) selection[0].getData();
                setStatusText(file.getName());
            }
        } else
            setStatusText(String.format("%d " + NumberFormatter.plural("file", selection.length) + " selected", selection.length));
    }

    /**
     * Copies the focused column's raw text for every selected StoredFile, one per line, skipping
     * rows without text; the clipboard is written only when the first selected row is a StoredFile
     * and something was collected.
     */
    public void copySelectedValue() {
        if (!AppEnvironment.checkFeature(getShell(), AppFeature.GRIDFS_TAB)) 
            return;
        TableItem[] selection = fileTable.getSelection();
        if (selection == null || selection.length == 0)
            return;
        Pair fieldName = getFocusedColumn();
        if (fieldName == null)
            return;
        FileField field = (FileField) fieldName.getFirst();
        StringBuilder sb = new StringBuilder();
        boolean firstItem = true;
        for (TableItem item : selection) {
            if (!(item.getData() instanceof StoredFile))
                continue;
            StoredFile doc = (StoredFile) item.getData();
            String text = null;
            if (field != null)
                text = cellText(doc, field); // copy raw text
            if (text == null)
                continue;
            if (firstItem)
                firstItem = false;
            else
                sb.append('\n');
            sb.append(text);
        }
        if ((selection[0].getData() instanceof StoredFile
                && sb.length() > 0)) {
            try {
                ClipboardUtils.copyText(sb.toString());
            }
            catch (Exception ex) {
                MessageDialogs.showMessage(getShell(), "Copy Value", "Could not copy value:\n\n" + ex.getMessage());
            }
        }
    }
    
    /**
     * Maps the focused cell to a (field, header text) Pair through the inverse title map, e.g.
     * focus in column 2 titled "Uploaded on" yields (UPLOAD_DATE, "Uploaded on"); indices past the
     * mapped columns give a null field and no focus gives null.
     */
    private Pair getFocusedColumn() {
        // determine focused column and field name
        ViewerCell focusedCell = viewer.getColumnViewerEditor().getFocusCell();
        if (focusedCell == null)
            return null;
        int columnIndex = focusedCell.getColumnIndex();
        String columnText = viewer.getTable().getColumn(columnIndex).getText();
        // process column
        if (columnIndex < columnNames.size()) {
            @SuppressWarnings("unchecked")
            FileField fieldName = (FileField) columnNames.inverse().get(columnText);
            return new Pair(fieldName, columnText);
        }
        else
            return new Pair(null, columnText);
    }
    
    private FileField getFocusedField() {
        Pair field = getFocusedColumn();
        return (field != null) ? (FileField)field.getFirst() : null;
    }
    
    /**
     * Marks the tab busy and starts a thread that shows the status only after 500 ms, then pushes
     * the progress value every 250 ms. Each call bumps statusGeneration; if onOperationFinished or
     * a newer showStatus bumps it again, e.g. an operation ending after 300 ms, the thread sees
     * the mismatch after its sleep and nothing is shown, so short operations never flash the
     * status row.
     */
    private void showStatus(String text, boolean canCancel) {
        if (statusThread != null)
            statusThread.interrupt();
        progress = NONE;
        progressBar.setSelection(NONE);
        final Display display = getDisplay();
        final int generation = ++statusGeneration;
        Runnable statusHandler = () -> {
            // show label after 500 ms delay
            try {
                Thread.sleep(500);
                if (Thread.currentThread().isInterrupted()) {
                    Logger.debug("Status thread terminated");
                    return;
                }
                if (statusGeneration != generation) {
                    Logger.debug("Status thread terminated");
                    return;
                }
                display.asyncExec(
                        () -> {
                            // The check is repeated on the UI thread because the tab may be
                            // disposed or the operation finished between queuing and running this
                            // update.
                            if (isDisposed())
                                return;
                            if (statusGeneration == generation) {
                                setProgressVisible(true);
                                statusLabel.setText(text);
                                cancelBar.setVisible(true);
                                cancelBar.setEnabled(canCancel);
                                statusPanel.layout(true);
                            }
                        });
                // update progress bar while busy
                for (;;) {
                    Thread.sleep(250);
                    if (Thread.currentThread().isInterrupted()) {
                        Logger.debug("Status thread terminated");
                        return;
                    }
                    if (statusGeneration != generation) {
                        Logger.debug("Status thread terminated");
                        return;
                    }
                    display.asyncExec(() -> {
                        if (isDisposed())
                            return;
                        if (statusGeneration == generation) {
                            // A progress of 0 leaves the bar where showStatus reset it.
                            if (progress > NONE)
                                progressBar.setSelection(progress);
                        }});
                }
            }
            catch (InterruptedException ex) {
                Logger.debug("Status thread terminated");
            }
        };
        busy = true;
        statusThread = new NamedThread(statusHandler, "DelayedStatusPresenter-GridFS " + generation);
        statusThread.start();
    }
    
    final void cancelOperation() {
        if (busy)
            appWindow.getController().cancel(this);
    }

    /**
     * Called when an in-place name edit is applied; ignored while busy or when no file is given.
     */
    void renameFile(StoredFile doc, String newName) {
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        if (doc == null)
            return;
        appWindow.getController().renameFile(getConnection(), getDatabaseName(), getCollectionName(), this, doc, newName);
        showStatus("Renaming file", false);
    }

    /**
     * Bumping the generation makes any update still queued by the old status thread do nothing,
     * then the status row is reset to the selection summary.
     */
    @Override
    public void onOperationFinished() {
        if (isDisposed() || disposing)
            return;
        if (statusThread != null)
            statusThread.interrupt();
        statusGeneration++;
        busy = false;
        setProgressVisible(false);
        cancelBar.setVisible(false);
        updateStatusLabel();
        statusPanel.layout(true);
    }

    /**
     * Shows a result page and echoes its skip and limit into the fields. For example, skip 0 with
     * more results disables first and previous and enables next and last.
     */
    @Override
    public void showPage(FileListResult page) {
        if (isDisposed() || disposing)
            return;
        currentPage = page;
        skipText.setText(String.valueOf(page.skip));
        limitText.setText(String.valueOf(page.limit));
        firstPageItem.setEnabled(page.skip > 0);
        prevPageItem.setEnabled(page.skip > 0);
        nextPageItem.setEnabled(page.hasNextPage());
        lastPageItem.setEnabled(page.hasNextPage());
        viewer.setInput(page.files);
        updateStatusLabel();
        fileTable.setFocus();
    }
    
    /**
     * Only changes the page model; the row appears after the next refreshTable, and a unique
     * file's name is also recorded in the page.
     */
    @Override
    public void onFileAdded(StoredFile file, boolean isUnique) {
        if (currentPage == null)
            return;
        if (isUnique)
            currentPage.addFileName(file.getName());
        currentPage.files.add(file);
    }

    @Override
    public void refreshTable() {
        if (isDisposed() || disposing)
            return;
        viewer.refresh(true);
    }

    /**
     * After refreshing, the updated file is selected and scrolled into view.
     */
    @Override
    public void onFileUpdated(StoredFile file) {
        refreshTable();
        if (file != null) {
            StructuredSelection selection = new StructuredSelection(file);
            viewer.setSelection(selection, true);
        }
    }
    
    /**
     * Reads the skip field with lastSkip as the default and keeps the result for the next search.
     */
    @Override
    public void runSearch() {
        lastSkip = TextLimits.parseOrDefault(skipText, lastSkip);
        executeSearch(lastSkip);
    }
    
    @Override
    public void refresh() {
        runSearch();
    }
    
    /**
     * Sends the query for the current search type with the given skip; a false return from the
     * controller means the search text was not usable, so a message is shown, the search control
     * gets focus and no status is started.
     */
    final void executeSearch(int offset) {
        if (!canRunOperation())
            return;
        
        // validate limit
        int limit = TextLimits.parseOrDefault(limitText, lastLimit);
        lastLimit = limit;
        markModified();
        
        if (searchType == MappingTable.ID) {
            if (!appWindow.getController().findById(
                    getConnection(), 
                    getDatabaseName(), 
                    getCollectionName(), 
                    this, 
                    searchField.getText().getText(), 
                    offset, 
                    limit, 
                    sortField, 
                    sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid file object id.");
                searchField.getText().setFocus();
                return;
            }
        }
        else if (searchType == MappingTable.UPLOADED_AFTER || searchType == MappingTable.UPLOADED_BEFORE) {
            if (!appWindow.getController().findByDate(
                    getConnection(), 
                    getDatabaseName(), 
                    getCollectionName(), 
                    this, 
                    searchField.getText().getText(), 
                    searchType == MappingTable.UPLOADED_AFTER, 
                    offset, 
                    limit, 
                    sortField, 
                    sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid date format");
                searchField.getText().setFocus();
                return;
            }
        }
        else if (searchType == MappingTable.SMALLER || searchType == MappingTable.LARGER) {
            if (!appWindow.getController().findBySize(
                    getConnection(), 
                    getDatabaseName(), 
                    getCollectionName(), 
                    this, 
                    searchField.getText().getText(), 
                    searchType == MappingTable.LARGER, 
                    offset, 
                    limit, 
                    sortField, 
                    sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid file size format");
                searchField.getText().setFocus();
                return;
            }
        }
        else {
            if (!appWindow.getController().findByName(
                    getConnection(), 
                    getDatabaseName(), 
                    getCollectionName(), 
                    this, 
                    searchField.getText().getText(), 
                    offset, 
                    limit, 
                    sortField, 
                    sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid partial filename.");
                searchField.getText().setFocus();
                return;
            }
        }
        showStatus("Retrieving files...", true);
    }

    /**
     * Only stores the value; the status thread copies it to the progress bar every 250 ms.
     */
    @Override
    public void onProgress(int value) {
        progress = value;
    }

    @Override
    public void onFileRemoved(StoredFile element) {
        if (currentPage == null)
            return;
        currentPage.files.remove(element);
    }

    @Override
    public String getDatabaseName() {
        return bucketSelector.getDatabaseName();
    }
    
    /**
     * A width hint of 0 removes the hidden bar's space from the row, and SWT.DEFAULT gives it back
     * when shown.
     */
    private void setProgressVisible(boolean visible) {
        ((GridData)progressBar.getLayoutData()).widthHint = visible ? SWT.DEFAULT : 0;
        progressBar.setVisible(visible);
        statusPanel.layout();
    }

    /**
     * Ignores changes for another connection or database, and for another bucket when a bucket is
     * named; a null bucket matches any bucket of this database, after which the selector is
     * reloaded.
     */
    @Override
    public void onBucketChanged(ServerConnection connection, String database, String bucket) {
        if (connection == null || getConnectionId() == null || !getConnectionId().equals(connection.getId()))
            return;
        if (getDatabaseName() == null || !getDatabaseName().equals(database))
            return;
        if (bucket != null && (getCollectionName() == null || !getCollectionName().equals(bucket)))
            return;
        appendStatus(getCollectionName(), ObjectType.BUCKET, "");
        bucketSelector.reload(getConnection());
    }
    
    /**
     * Collects everything the restoring constructor reads back, including the database and bucket,
     * stored as empty strings when null.
     */
    public final TabSettings saveState() {
        TabSettings state = new TabSettings();
        saveState2(state);
        storeConnection(state);
        storeBucket(state);
        storeFilters(state);
        state.put("database", Strings.nullToEmpty(getDatabaseName()));
        state.put("bucket", Strings.nullToEmpty(getCollectionName()));
        return state;
    }
    
    private void storeBucket(TabSettings state) {
        state.bind(bucketSelector);
    }

    private void storeFilters(TabSettings state) {
        state.put("sortOrder", sortOrder);
        state.put("absolutePath", addAbsolutePath);
        state.put("replaceFiles", replaceExisting);
        state.put("confirmView", confirmView);
        state.put("skip", skipText.getText());
        state.put("limit", limitText.getText());
        state.put("lastSkip", lastSkip);
        state.put("lastLimit", lastLimit);
        state.put("prevDate", dateFilter);
        state.put("prevId", idFilter);
        state.put("prevName", nameFilter);
        state.put("prevSize", sizeFilter);
        state.put("lastSearchType", searchType.name());
    }
    
    /**
     * Expects every key written by storeFilters to be present, since null numeric or boolean
     * entries would fail when unboxed; the search control is rebuilt for the restored search type
     * at the end.
     */
    private void restoreSettings(TabSettings initialSettings) {
        setSortOrder((int)initialSettings.get("sortOrder"));
        addAbsolutePath = (boolean)initialSettings.get("absolutePath");
        replaceExisting = (boolean)initialSettings.get("replaceFiles");
        confirmView = (boolean)initialSettings.get("confirmView");
        skipText.setText((String)initialSettings.get("skip"));
        limitText.setText((String)initialSettings.get("limit"));
        lastSkip = (int)initialSettings.get("lastSkip");
        lastLimit = (int)initialSettings.get("lastLimit");
        dateFilter = (String)initialSettings.get("prevDate");
        idFilter = (String)initialSettings.get("prevId");
        nameFilter = (String)initialSettings.get("prevName");
        sizeFilter = (String)initialSettings.get("prevSize");
        searchType = MappingTable.valueOf((String)initialSettings.get("lastSearchType"));
        updateSearchControl();
    }

    @Override
    public SettingsMap getSettings() {
        // The settings returned are a fresh snapshot built by saveState.
        return saveState();
    }
}
