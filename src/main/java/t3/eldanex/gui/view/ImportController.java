/*
 * Builds and runs a tab that copies rows from an SQL source into MongoDB collections. open, or
 * restore from saved settings, connects to the source, wraps the connection in a
 * MigrationEnvironment and constructs the controller. The controller lays out the target database
 * field, the Run button and a folder whose first tab lists the units. unitList is the shared
 * model: the units table shows it directly, and additions must be followed by updateState so that
 * each unit gets its mapping tab in unitTabs. confirm snapshots the units on the UI thread,
 * streams their rows in batches on a background thread, and reports the count back on the UI
 * thread.
 */
package t3.eldanex.gui.view;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NamedThread;
import app.veltavio.TableName;
import eldanex.gui.ConnectionTreeContentProvider;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.connman.TaskProgress;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.QueryDataset;
import t3.utils.datasets.TableDataset;
import t3.utils.datasets.validation.SchemaValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.MetadataHelper;
import t3.utils.mapping.MigrationUnit;
import t3.utils.model.HackoladeParser;
import t3.utils.model.UnitKey;
import t3.utils.query.exec.QueryCursor;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.tree.TreeNode;
import t3.utils.tutorial.TutorialType;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.options.ImportOptions;
import t3.veltavio.schema.SqlContext;
import t3.veltavio.schema.TableInfo;

/**
 * A migration from SQL in a tab of the main window: the database the documents go to, a Run
 * button, an overview of the import units (their target collections, and the buttons that add a
 * unit for a custom SQL query or the units of a Hackolade model), and a tab with each unit's
 * mapping.
 */
public class ImportController extends TabContent {
    /**
     * Used as the title of every dialog and as the tab title's prefix.
     */
    private static final String TITLE = "Migration from SQL";
    /**
     * Rows are buffered and sent with insertMany in groups of this size.
     */
    private static final int INSERT_BATCH = 1000;
    private final MigrationEnvironment environment;
    private final UUID targetConnectionId;
    /**
     * The units table's input is this list itself, so additions appear only once the viewer is
     * refreshed.
     */
    final List<MigrationUnit> unitList = new ArrayList<>();
    final TableViewer unitsViewer;
    final HackoladeParser.Config parserConfig;
    /**
     * Keyed by identity, so two units that compare equal still get separate tabs.
     */
    private final Map<MigrationUnit, SqlMigrationTab> unitTabs = new IdentityHashMap<>();
    private final CTabFolder unitFolder;
    private final Text databaseText;
    private final Button runButton;

    ImportController(Composite parent, DockTabItem item, MigrationEnvironment environment, List<MigrationUnit> units, UUID targetConnectionId) {
        super(parent, SWT.NONE);
        this.environment = environment;
        this.targetConnectionId = targetConnectionId;
        // Model imports are configured with the SQL source's database name.
        this.parserConfig = new HackoladeParser.Config(environment.getSqlContext().getConnectionInfo().getDatabase(), null);
        setLayout(GridLayoutBuilder.compact().build());
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        header.setLayout(GridLayoutBuilder.compact().columns(3).margins(8, 5).spacing(5, 5).build());
        Label source = new Label(header, SWT.NONE);
        source.setText("From " + environment.getSqlContext().getConnectionInfo().describe(true) + " into database:");
        databaseText = new Text(header, SWT.BORDER);
        // Needs a non-empty units list, because the first unit's target database seeds the field.
        databaseText.setText(units.get(0).getTargetDatabase());
        databaseText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        // Each edit pushes the trimmed text to every unit listed at that moment. Units added later
        // are given the current text when they are created or imported.
        databaseText.addListener(SWT.Modify, e -> unitList.forEach(unit -> unit.setTargetDatabase(databaseText.getText().trim())));
        runButton = new Button(header, SWT.PUSH);
        runButton.setText("Run");
        unitFolder = new CTabFolder(this, SWT.BORDER | SWT.FLAT);
        unitFolder.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        ImportPanel overview = new ImportPanel(unitFolder, this);
        // The overview page must exist before this listener, which is given it.
        runButton.addSelectionListener(new ConfirmSelectionListener(overview, this));
        unitsViewer = new TableViewer(overview, SWT.BORDER | SWT.FULL_SELECTION);
        unitsViewer.getTable().setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        unitsViewer.getTable().setHeaderVisible(true);
        unitsViewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Source", unit -> environment.labelFor(unit.getConfiguration().getRootDataset()));
        addColumn("Target collection", MigrationUnit::getTargetCollection).setEditingSupport(new EditingSupport(unitsViewer) {
            private TextCellEditor cellEditor;

            @Override
            protected CellEditor getCellEditor(Object element) {
                // Created on first edit and reused for every row afterwards.
                if (cellEditor == null) {
                    cellEditor = new TextCellEditor(unitsViewer.getTable());
                }
                return cellEditor;
            }

            @Override
            protected boolean canEdit(Object element) {
                // Every unit's target collection can be edited.
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                return ((MigrationUnit) element).getTargetCollection();
            }

            @Override
            protected void setValue(Object element, Object value) {
                ((MigrationUnit) element).setTargetCollection(((String) value).trim());
                // The refresh redraws the row so the column shows the trimmed name.
                unitsViewer.refresh();
            }
        });
        unitsViewer.setInput(unitList);
        TargetPanelHolder buttons = new TargetPanelHolder(overview);
        Button addQuery = new Button(buttons, SWT.PUSH);
        addQuery.setText("Add SQL query...");
        // Opens the SQL query dialog with an empty query and this controller as its owner.
        addQuery.addListener(SWT.Selection, e -> new CustomSqlQueryDialog(this, getShell(), "", JsonEditorSettings.SQL, false, null).open());
        Button importModel = new Button(buttons, SWT.PUSH);
        importModel.setText("Import Hackolade model...");
        importModel.addListener(SWT.Selection, e -> {
            File file = new OpenFileDialog(getShell(), "Import Hackolade model").openFile();
            // A cancelled file dialog gives null, and nothing is imported.
            if (file != null) {
                importHackolade(file);
            }
        });
        Button targetCollection = new Button(buttons, SWT.PUSH);
        targetCollection.setText("Target collection...");
        targetCollection.addSelectionListener(new TargetCollectionListener(buttons));
        CTabItem overviewItem = new CTabItem(unitFolder, SWT.NONE);
        overviewItem.setText("Overview");
        overviewItem.setControl(overview);
        // Units are added after the overview tab exists, so updateState places their tabs after
        // it.
        unitList.addAll(units);
        updateState();
        // The overview is item 0, so this selects the tab of the last unit given.
        unitFolder.setSelection(unitFolder.getItemCount() - 1);
        // The title uses the first unit's collection and does not follow later renames.
        item.setText(TITLE + ": " + units.get(0).getTargetCollection());
        item.setControl(this);
        // Closing the tab closes the metadata connection the environment holds.
        addDisposeListener(e -> environment.dispose());
    }

    private TableViewerColumn addColumn(String title, Function<MigrationUnit, String> text) {
        TableViewerColumn column = new TableViewerColumn(unitsViewer, SWT.NONE);
        column.getColumn().setText(title);
        // The width is scaled for the display's DPI.
        column.getColumn().setWidth(DisplayDpi.scale(250));
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((MigrationUnit) element);
            }
        });
        return column;
    }

    /**
     * Gives each unit that has none its tab, and lets the job run once it has a unit.
     */
    void updateState() {
        for (MigrationUnit unit : unitList) {
            // Units that already have a tab are skipped, so calling this after each addition never
            // duplicates tabs.
            if (!unitTabs.containsKey(unit)) {
                SqlMigrationTab tab = new SqlMigrationTab(unitFolder, unit, environment);
                unitTabs.put(unit, tab);
                CTabItem unitItem = new CTabItem(unitFolder, SWT.NONE);
                unitItem.setText(unit.getConfiguration().getRootDataset().getName());
                unitItem.setControl(tab);
            }
        }
        unitsViewer.refresh();
        // Run stays disabled while no unit is listed.
        runButton.setEnabled(!unitList.isEmpty());
    }

    /**
     * Checks in the background that the columns of the tables and the queries can be read.
     */
    ListenableFuture<Void> validate(List<Dataset> datasets, List<String> queries) {
        // The first dataset or query whose columns cannot be read throws, which stops the rest and
        // fails the returned future.
        ListenableFutureTask<Void> task = ListenableFutureTask.create(() -> {
            for (Dataset dataset : datasets) {
                environment.getMetadata().getColumns(dataset);
            }
            for (String query : queries) {
                // Each query is wrapped in a temporary dataset named query just to read its
                // columns.
                environment.getMetadata().getColumns(new QueryDataset("query", query));
            }
            return null;
        });
        // The task runs on its own thread. Callers wait on or listen to the returned future.
        new NamedThread(task, "Validate SQL").start();
        return task;
    }

    /**
     * The unit's mapping checked against the SQL source.
     */
    SchemaValidator.Result findMapping(Object key) {
        // The key must be a UnitKey, since any other object fails the cast.
        return new SchemaValidator(environment.getMetadata()).validate(((UnitKey) key).getUnit().getConfiguration());
    }

    /**
     * Reads the units of a Hackolade model in the background and adds them, with the database
     * entered, once read; errors of the import are shown.
     */
    void importHackolade(File file) {
        Shell shell = getShell();
        // The shell is captured now, and errors reported during the import are shown on the UI
        // thread.
        TaskProgress progress = new TaskProgress(error -> DisplayDpi.asyncExec(this,
                () -> MessageDialogs.showError(shell, "Import Hackolade model", "The Hackolade model " + file.getName() + " was not fully imported", error)));
        new NamedThread(() -> {
            try {
                // Reading the model runs off the UI thread. Units are added and tabs created only
                // on the UI thread afterwards.
                List<?> units = new HackoladeImportTask(this, progress, file).execute();
                DisplayDpi.asyncExec(this, () -> {
                    for (Object unit : units) {
                        ((MigrationUnit) unit).setTargetDatabase(databaseText.getText().trim());
                        unitList.add((MigrationUnit) unit);
                    }
                    updateState();
                });
            } catch (Exception e) {
                // Any exception ends the import with a log entry, and no units are added.
                Logger.info("Hackolade import of {} cancelled", file);
            }
        }, "Hackolade import").start();
    }

    /**
     * A unit whose root is the query's rows, with a field for each column the query returns.
     */
    MigrationUnit createUnit(String query) {
        // Picks the first of query, query2, query3 and so on that no unit uses as its target
        // collection. With query and query2 taken, the loop yields query3.
        Set<String> names = unitList.stream().map(MigrationUnit::getTargetCollection).collect(Collectors.toSet());
        String name = "query";
        for (int i = 2; names.contains(name); i++) {
            name = "query" + i;
        }
        QueryDataset root = new QueryDataset(name, query);
        DatasetModel mapping = new DatasetModel(root);
        // Reads the query's columns through the metadata connection to give the root one field per
        // column.
        mapping.getRoot().setChild(new MetadataHelper(environment.getMetadata()).createObject(root));
        // The generated name is used both as the dataset name and as the target collection.
        return new MigrationUnit(mapping, new ImportOptions(), databaseText.getText().trim(), name);
    }

    /**
     * Opens a migration into the connection (and database) selected in the connection tree: asks
     * for the SQL database and the root table, and starts with a field for each of its columns.
     */
    public static void open(MainWindow window) {
        Shell shell = window.getShell();
        // Nothing opens unless the SQL import feature check passes.
        if (!AppEnvironment.checkFeature(shell, AppFeature.SQL_IMPORT)) {
            return;
        }
        Object selected = window.getSidePanel().getTreeController().getSelectedElement();
        ServerConnection target = null;
        String database = null;
        // The connection comes from whichever tree node is selected. The database name read from
        // it may be null.
        if (selected instanceof TreeNode) {
            target = ((TreeNode) selected).getConnection();
            database = ConnectionTreeContentProvider.getDatabaseName((TreeNode) selected);
        }
        if (target == null) {
            MessageDialogs.showInfo(shell, TITLE, "Select the connection to import into in the connection tree first.");
            return;
        }
        SqlSourceDialog sourceDialog = new SqlSourceDialog(shell);
        // Any dialog result other than 0 is treated as cancel.
        if (sourceDialog.open() != 0) {
            return;
        }
        SqlConnection source = sourceDialog.getConnection();
        SqlContext context = new SqlContext(source);
        DatabaseConnection metadataConnection;
        try {
            // This connection serves metadata reads for the tab's lifetime. confirm opens a
            // separate one for each run.
            metadataConnection = context.connect();
        } catch (SQLException e) {
            MessageDialogs.showError(shell, TITLE, "Cannot connect to " + source.describe(true), e);
            return;
        }
        MigrationEnvironment environment = new MigrationEnvironment(context, metadataConnection);
        BucketHolder picker = new BucketHolder(shell, context);
        picker.setTitle("Choose the root table");
        // From here on, every early return disposes the environment so the metadata connection is
        // closed.
        if (picker.open() != 0 || picker.getSelectedTable() == null) {
            environment.dispose();
            return;
        }
        TableInfo info = picker.getSelectedTable();
        // The trimmed catalog, schema and table names build the root dataset.
        TableName table = new TableName(info.getCatalog(), info.getSchema(), info.getName()).trimmed();
        TableDataset root = new TableDataset(table.getDatabase(), table.getSchema(), table.getTable());
        DatasetModel mapping = new DatasetModel(root);
        try {
            mapping.getRoot().setChild(new MetadataHelper(environment.getMetadata()).createObject(root));
        } catch (RuntimeException e) {
            MessageDialogs.showError(shell, TITLE, "Cannot read the columns of " + table.getQualifiedName(), e);
            environment.dispose();
            return;
        }
        // Falls back to the source's database when the tree gave none. The table name becomes the
        // target collection.
        MigrationUnit unit = new MigrationUnit(mapping, new ImportOptions(), database != null ? database : source.getDatabase(), table.getTable());
        TabFolder folder = window.getMainFolder();
        TutorialType.MIGRATION_FROM_SQL.getInAppTutorial(folder);
        DockTabItem item = folder.getOwner().addNewTab(folder);
        // The constructor attaches itself to the new tab item as its control.
        new ImportController(folder, item, environment, Collections.singletonList(unit), target.getId());
        folder.setSelection(item);
    }

    /**
     * Rebuilds a saved migration; null when its SQL connection is gone or cannot be reached.
     */
    static ImportController restore(TabSettings state, TabContext context) {
        // Saved migrations refer to their SQL connection by id, and an unknown id yields null.
        SqlConnection source = SqlConnectionHandler.getInstance().getSqlConnection(state.getSqlConnectionId());
        if (source == null) {
            return null;
        }
        SqlContext sqlContext = new SqlContext(source);
        try {
            // The parent and tab item are read from the tab context under fixed keys.
            return new ImportController((Composite) context.get("parent"), (DockTabItem) context.get("tabItem"),
                    new MigrationEnvironment(sqlContext, sqlContext.connect()), state.getUnits(), state.getTargetConnectionId());
        } catch (SQLException e) {
            // A failed reconnect is only logged, and the caller gets null.
            Logger.warn(e, "Cannot reconnect the migration from {}", source.describe(true));
            return null;
        }
    }

    @Override
    public SettingsMap saveState() {
        // Base settings come from the first unit's tab. Every unit is then saved with the mapping
        // from its own tab.
        SettingsMap state = unitTabs.get(unitList.get(0)).createSettings();
        state.put("units", unitList.stream().map(unit -> unit.toMap(unitTabs.get(unit).getConfiguration())).collect(Collectors.toList()));
        // A missing target id is stored as null rather than as text.
        state.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
        return state;
    }

    @Override
    public boolean canClose() {
        // Closing needs every unit tab to agree, and each is asked with false.
        return unitTabs.values().stream().allMatch(tab -> tab.canClose(false));
    }

    private ServerConnection findTarget() {
        // Looks the target up by id among the connection tree's connections at run time, returning
        // null if it is no longer listed.
        for (ServerConnection connection : MainWindow.getInstance().getSidePanel().getTreeController().getConnections()) {
            if (connection.getId().equals(targetConnectionId)) {
                return connection;
            }
        }
        return null;
    }

    List<MigrationUnit> getImportUnits() {
        return unitList;
    }

    /**
     * Imports the documents of every unit into its target collection in the background, and
     * reports how many were written.
     */
    void confirm() {
        String database = databaseText.getText().trim();
        ServerConnection target = findTarget();
        // An empty database or any empty collection is reported before a missing target
        // connection.
        if (database.isEmpty() || unitList.stream().anyMatch(unit -> unit.getTargetCollection().isEmpty())) {
            MessageDialogs.showWarning(getShell(), TITLE, "Please enter the database and the collection of every unit to import into.");
            return;
        } else if (target == null) {
            MessageDialogs.showWarning(getShell(), TITLE, "Please connect to the connection to import into first.");
            return;
        }
        // Units, mappings and options are copied on the UI thread, so the background run reads
        // neither widgets nor the live list.
        List<MigrationUnit> units = new ArrayList<>(unitList);
        List<DatasetModel> mappings = units.stream().map(unit -> unitTabs.get(unit).getConfiguration()).collect(Collectors.toList());
        List<ImportOptions> options = units.stream().map(unit -> unitTabs.get(unit).getImportOptions()).collect(Collectors.toList());
        SqlContext source = environment.getSqlContext();
        Shell shell = getShell();
        // Disabled until the run ends, so a second run cannot start meanwhile.
        runButton.setEnabled(false);
        new NamedThread(() -> {
            long written = 0;
            Exception failure = null;
            // A fresh source connection is used for the run and closed when all units are done or
            // one fails.
            try (DatabaseConnection connection = source.connect()) {
                for (int i = 0; i < units.size(); i++) {
                    // Units run one after another in list order, and each cursor is closed before
                    // the next unit starts.
                    try (QueryCursor cursor = new QueryCursor(connection, mappings.get(i), options.get(i))) {
                        cursor.open(text -> Logger.debug(text));
                        DataCursor rows = cursor.createCursor();
                        MongoCollection<Document> documents = target.getDatabase(database).getCollection(units.get(i).getTargetCollection());
                        List<Document> batch = new ArrayList<>();
                        while (rows.hasNext()) {
                            batch.add(rows.next());
                            // Flushes each full batch. For example, 2,500 rows go out as 1000,
                            // 1000 and then 500.
                            if (batch.size() == INSERT_BATCH) {
                                documents.insertMany(batch);
                                written += batch.size();
                                batch.clear();
                            }
                        }
                        // Sends the remainder of a partly filled batch. A unit that returns no
                        // rows inserts nothing.
                        if (!batch.isEmpty()) {
                            documents.insertMany(batch);
                            written += batch.size();
                        }
                    }
                }
            } catch (Exception e) {
                // The first failure stops all remaining units. Batches already inserted stay in
                // their collections.
                Logger.error(e, "Migration from SQL failed");
                failure = e;
            }
            // Copies into effectively final locals so the UI lambda can read them.
            long count = written;
            Exception error = failure;
            DisplayDpi.asyncExec(() -> {
                // The tab may have been closed while the run went on.
                if (!runButton.isDisposed()) {
                    runButton.setEnabled(true);
                }
                if (error != null) {
                    // The count includes every batch inserted before the failure.
                    MessageDialogs.showError(shell, TITLE, "Imported " + count + " documents before the migration failed", error);
                } else {
                    MessageDialogs.showInfo(shell, TITLE, "Imported " + count + " documents into " + database + ".");
                }
            });
        }, TITLE).start();
    }
}
