package t3.eldanex.gui.view;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NamedThread;
import app.veltavio.TableName;
import eldanex.gui.ConnectionTreeContentProvider;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.TableDataset;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.MetadataHelper;
import t3.utils.mapping.MigrationUnit;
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
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.options.ImportOptions;
import t3.veltavio.schema.SqlContext;
import t3.veltavio.schema.TableInfo;

/**
 * A migration from SQL in a tab of the main window: the collection the documents go to, a Run
 * button, and the unit's mapping tab below.
 */
public class SqlMigrationJobTab extends TabContent {
    private static final String TITLE = "Migration from SQL";
    private static final int INSERT_BATCH = 1000;
    private final MigrationEnvironment environment;
    private final SqlMigrationTab unitTab;
    private final UUID targetConnectionId;
    private final Text databaseText;
    private final Text collectionText;
    private final Button runButton;

    SqlMigrationJobTab(Composite parent, DockTabItem item, MigrationEnvironment environment, MigrationUnit unit, UUID targetConnectionId) {
        super(parent, SWT.NONE);
        this.environment = environment;
        this.targetConnectionId = targetConnectionId;
        setLayout(GridLayoutBuilder.compact().build());
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        header.setLayout(GridLayoutBuilder.compact().columns(6).margins(8, 5).spacing(5, 5).build());
        Label source = new Label(header, SWT.NONE);
        source.setText("From " + environment.getSqlContext().getConnectionInfo().describe(true) + " into database:");
        databaseText = new Text(header, SWT.BORDER);
        databaseText.setText(unit.getTargetDatabase());
        databaseText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        databaseText.addListener(SWT.Modify, e -> unit.setTargetDatabase(databaseText.getText().trim()));
        new Label(header, SWT.NONE).setText("collection:");
        collectionText = new Text(header, SWT.BORDER);
        collectionText.setText(unit.getTargetCollection());
        collectionText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        collectionText.addListener(SWT.Modify, e -> unit.setTargetCollection(collectionText.getText().trim()));
        runButton = new Button(header, SWT.PUSH);
        runButton.setText("Run");
        runButton.addListener(SWT.Selection, e -> run());
        unitTab = new SqlMigrationTab(this, unit, environment);
        unitTab.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        item.setText(TITLE + ": " + unit.getTargetCollection());
        item.setControl(this);
        addDisposeListener(e -> environment.dispose());
    }

    /**
     * Opens a migration into the connection (and database) selected in the connection tree: asks
     * for the SQL database and the root table, and starts with a field for each of its columns.
     */
    public static void open(MainWindow window) {
        Shell shell = window.getShell();
        if (!AppEnvironment.checkFeature(shell, AppFeature.SQL_IMPORT)) {
            return;
        }
        Object selected = window.getSidePanel().getTreeController().getSelectedElement();
        ServerConnection target = null;
        String database = null;
        if (selected instanceof ServerConnection) {
            target = (ServerConnection) selected;
        } else if (selected instanceof ConnectionTreeContentProvider.Node) {
            target = ((ConnectionTreeContentProvider.Node) selected).connection;
            database = ((ConnectionTreeContentProvider.Node) selected).database;
        }
        if (target == null) {
            MessageDialogs.showInfo(shell, TITLE, "Select the connection to import into in the connection tree first.");
            return;
        }
        SqlSourceDialog sourceDialog = new SqlSourceDialog(shell);
        if (sourceDialog.open() != 0) {
            return;
        }
        SqlConnection source = sourceDialog.getConnection();
        SqlContext context = new SqlContext(source);
        DatabaseConnection metadataConnection;
        try {
            metadataConnection = context.connect();
        } catch (SQLException e) {
            MessageDialogs.showError(shell, TITLE, "Cannot connect to " + source.describe(true), e);
            return;
        }
        MigrationEnvironment environment = new MigrationEnvironment(context, metadataConnection);
        BucketHolder picker = new BucketHolder(shell, context);
        picker.setTitle("Choose the root table");
        if (picker.open() != 0 || picker.getSelectedTable() == null) {
            environment.dispose();
            return;
        }
        TableInfo info = picker.getSelectedTable();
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
        MigrationUnit unit = new MigrationUnit(mapping, new ImportOptions(), database != null ? database : source.getDatabase(), table.getTable());
        TabFolder folder = window.getMainFolder();
        DockTabItem item = folder.getOwner().addNewTab(folder);
        new SqlMigrationJobTab(folder, item, environment, unit, target.getId());
        folder.setSelection(item);
    }

    /**
     * Rebuilds a saved migration; null when its SQL connection is gone or cannot be reached.
     */
    static SqlMigrationJobTab restore(TabSettings state, TabContext context) {
        SqlConnection source = SqlConnectionHandler.getInstance().getSqlConnection(state.getSqlConnectionId());
        if (source == null) {
            return null;
        }
        SqlContext sqlContext = new SqlContext(source);
        try {
            return new SqlMigrationJobTab((Composite) context.get("parent"), (DockTabItem) context.get("tabItem"),
                    new MigrationEnvironment(sqlContext, sqlContext.connect()), state.getUnit(), state.getTargetConnectionId());
        } catch (SQLException e) {
            Logger.warn(e, "Cannot reconnect the migration from {}", source.describe(true));
            return null;
        }
    }

    @Override
    public SettingsMap saveState() {
        SettingsMap state = unitTab.createSettings();
        state.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
        return state;
    }

    @Override
    public boolean canClose() {
        return unitTab.canClose(false);
    }

    private ServerConnection findTarget() {
        for (ServerConnection connection : MainWindow.getInstance().getSidePanel().getTreeController().getConnections()) {
            if (connection.getId().equals(targetConnectionId)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Imports all documents of the mapping into the target collection in the background, and
     * reports how many were written.
     */
    private void run() {
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        ServerConnection target = findTarget();
        if (database.isEmpty() || collection.isEmpty()) {
            MessageDialogs.showWarning(getShell(), TITLE, "Please enter the database and the collection to import into.");
            return;
        } else if (target == null) {
            MessageDialogs.showWarning(getShell(), TITLE, "Please connect to the connection to import into first.");
            return;
        }
        DatasetModel mapping = unitTab.getConfiguration();
        ImportOptions options = unitTab.getImportOptions();
        SqlContext source = environment.getSqlContext();
        Shell shell = getShell();
        runButton.setEnabled(false);
        new NamedThread(() -> {
            long written = 0;
            Exception failure = null;
            try (DatabaseConnection connection = source.connect(); QueryCursor cursor = new QueryCursor(connection, mapping, options)) {
                cursor.open(text -> Logger.debug(text));
                DataCursor rows = cursor.createCursor();
                MongoCollection<Document> documents = target.getDatabase(database).getCollection(collection);
                List<Document> batch = new ArrayList<>();
                while (rows.hasNext()) {
                    batch.add(rows.next());
                    if (batch.size() == INSERT_BATCH) {
                        documents.insertMany(batch);
                        written += batch.size();
                        batch.clear();
                    }
                }
                if (!batch.isEmpty()) {
                    documents.insertMany(batch);
                    written += batch.size();
                }
            } catch (Exception e) {
                Logger.error(e, "Migration from SQL failed");
                failure = e;
            }
            long count = written;
            Exception error = failure;
            DisplayDpi.asyncExec(() -> {
                if (!runButton.isDisposed()) {
                    runButton.setEnabled(true);
                }
                if (error != null) {
                    MessageDialogs.showError(shell, TITLE, "Imported " + count + " documents before the migration failed", error);
                } else {
                    MessageDialogs.showInfo(shell, TITLE, "Imported " + count + " documents into " + database + "." + collection + ".");
                }
            });
        }, TITLE).start();
    }
}
