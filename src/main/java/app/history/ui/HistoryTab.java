/*
 * Shows one collection's recorded updates and deletes, one table row per write (the same time and
 * type), and restores the documents they touched. openHistoryTab opens the connection when needed
 * and creates the inserter and the section tabs. It then calls loadHistory, which reads every
 * record of the store collection, counts the records per time and type key and gives the rows to
 * the viewer. Selecting a row starts the conflict calculation and the preview in the sections
 * below. The restore buttons build a QueryFilter over the chosen writes and hand it to the
 * HistoryInserter inside an InsertionContext, and updateButtons gates the buttons on the
 * connection and on whether an insert is running.
 */
package app.history.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldMode;
import app.secure.store.SecureCollections;
import app.secure.store.StoreException;
import app.utils.CancelledException;
import eldanex.gui.MainWindow;
import t3.history.config.HistoryUtils;
import t3.restore.EditorSupportBase;
import t3.restore.conflicts.ActionPreviewTab;
import t3.restore.conflicts.RestoreConflictsTab;
import t3.sync.ChangeSet;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.sync.secure.access.db.DatabaseHandle;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;

/**
 * The Collection History tab of one collection: the recorded updates and deletes, newest first, and the
 * restore of their documents' earlier state.
 */
public class HistoryTab extends TabContent {
  /**
   * Longest wait, in seconds, for the registry to open the connection before get throws
   * TimeoutException.
   */
  private static final int OPEN_TIMEOUT_SECONDS = 30;

  /**
   * The line under the table that tells what the tab is doing.
   */
  static final class StatusBar {
    private final Label label;

    StatusBar(Composite parent) {
      label = new Label(parent, SWT.NONE);
      // Takes the spare width of the tab but no spare height.
      label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    }

    void setText(String text) {
      label.setText(text);
    }

    void reset() {
      label.setText("");
    }

    String getText() {
      return label.getText();
    }
  }

  /**
   * The same config serves as both source and target of a restore comparison.
   */
  final CollectionConfig collection;
  private final UUID connectionId;
  /**
   * Null until a connection is found or opened; openHistoryTab replaces it when it is missing or
   * closed.
   */
  ServerConnection connectionInfo;
  /**
   * Set by each openHistoryTab call and null before the first one, in which case updateButtons
   * treats no insert as running.
   */
  HistoryInserter historyInserter;
  final Button openTabButton;
  final Button refreshButton;
  final Button restoreButton;
  final Button restoreAllButton;
  final Button emptyHistoryButton;
  final Table table;
  private final TableViewer viewer;
  final StatusBar statusBar;
  final TabbedSections sections;
  /**
   * Both section tabs are created on the first openHistoryTab only; later calls reuse them.
   */
  RestoreConflictsTab conflictsTab;
  ActionPreviewTab previewTab;

  /**
   * Opens the history of a collection in a new tab of the main window.
   */
  public static HistoryTab open(ServerConnection connection, String database, String collectionName) {
    TabFolder folder = MainWindow.getInstance().getMainFolder();
    DockTabItem item = folder.getOwner().addNewTab(folder);
    HistoryTab tab = new HistoryTab(folder, connection.getId(), connection, database, collectionName);
    item.setControl(tab);
    item.setText("History: " + collectionName);
    folder.setSelection(item);
    // Fires the Open History button's listeners with an empty event, so a new tab runs what a
    // click on that button runs.
    tab.openTabButton.notifyListeners(SWT.Selection, new Event());
    return tab;
  }

  /**
   * Rebuilds a saved tab; its history opens at once when its connection is open.
   */
  HistoryTab(CollectionHistoryTab state, TabContext tabContext) throws StoreException, TimeoutException {
    // UUID.fromString throws IllegalArgumentException on a malformed saved id; when the registry
    // finds no connection, connectionInfo stays null and the tab waits for Open History.
    this((Composite) tabContext.get("parent"), UUID.fromString((String) state.get("connectionId")),
        MainWindow.getInstance().getConnectionRegistry().find((String) state.get("connectionId"), false),
        (String) state.get("database"), (String) state.get("collection"));
    if (connectionInfo != null) {
      openHistoryTab();
    }
  }

  private HistoryTab(Composite parent, UUID connectionId, ServerConnection connection, String database,
      String collectionName) {
    super(parent, SWT.NONE);
    this.connectionId = connectionId;
    this.connectionInfo = connection;
    this.collection = new CollectionConfig(connectionId, database, collectionName, "{}", "{}");
    setTitle("History: " + collectionName);
    setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8, 8, 8).create());

    Composite bar = new Composite(this, SWT.NONE);
    // Five columns hold the five buttons in one row.
    bar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(5).create());
    bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    openTabButton = button(bar, "Open History");
    openTabButton.addSelectionListener(new OpenTabListener(this));
    refreshButton = button(bar, "Refresh");
    refreshButton.addSelectionListener(new RunWithProgressListener(this));
    restoreButton = button(bar, "Restore Documents");
    restoreButton.addSelectionListener(new TabActionListener(this));
    restoreAllButton = button(bar, "Restore All");
    // Restore All uses an empty filter document, which matches every history record.
    restoreAllButton.addListener(SWT.Selection, e -> startRestore(new QueryFilter(new Document())));
    emptyHistoryButton = button(bar, "Empty History");
    emptyHistoryButton.addSelectionListener(new ClearHistoryListener(this));

    viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    TableViewerColumn date = column("Date", 180);
    date.setLabelProvider(new DateLabelProvider(this));
    column("Operation", 120).setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return ((HistoryItem) element).event.getType();
      }
    });
    column("Documents", 100).setLabelProvider(new NameLabelProvider(this));
    table.setSortColumn(date.getColumn());
    // Rows are ordered by event timestamp, and the Date column starts marked as sorted downward.
    table.setSortDirection(DisplayDpi.adjustSortDirection(SWT.DOWN));
    viewer.setComparator(new SortDirectionComparator(this,
        Comparator.comparing((HistoryItem item) -> item.event.getTimestamp())));
    viewer.addSelectionChangedListener(e -> updateButtons());
    // A change of selection both updates the buttons and refreshes the sections for a single
    // selected row.
    viewer.addSelectionChangedListener(e -> showSelectedAction());
    viewer.addDoubleClickListener(e -> previewSelectedChanges());
    Menu menu = new Menu(table);
    menu.addMenuListener(new ContextMenuListener(this, menu));
    table.setMenu(menu);
    sections = new TabbedSections(this, true);
    sections.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    statusBar = new StatusBar(this);
    // With an empty table, only Refresh can be enabled, and only when a connection was given.
    updateButtons();
  }

  private static Button button(Composite parent, String text) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    return button;
  }

  private TableViewerColumn column(String text, int width) {
    TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
    column.getColumn().setText(text);
    column.getColumn().setWidth(width);
    return column;
  }

  CollectionConfig getCollectionInfo() {
    return collection;
  }

  /**
   * Opens the connection if it is closed and the history store, asking first to turn Collection History on
   * when it is off.
   */
  void openHistoryTab() throws StoreException, TimeoutException {
    // The registry call runs on a pool thread and is waited on for up to 30 seconds; a timeout
    // propagates as TimeoutException, and a failure or interrupt is wrapped in
    // IllegalStateException.
    if (connectionInfo == null || !connectionInfo.isConnected()) {
      try {
        connectionInfo = CompletableFuture
            .supplyAsync(() -> MainWindow.getInstance().getConnectionRegistry().openConnection(connectionId, false))
            .get(OPEN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
      } catch (InterruptedException | ExecutionException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    new SecureCollections(new DatabaseHandle(connectionInfo, collection.getDatabaseName()));
    if (!HistoryUtils.isValueChangeHistoryEnabled()) {
      EnableHistoryDialog dialog = new EnableHistoryDialog(getShell());
      // Only the Enable answer turns history on and stores the two recording choices; any other
      // answer leaves the settings unchanged, and the tab still opens.
      if (dialog.open() == EnableHistoryDialog.RESULT_ENABLE) {
        AppSettings.getInstance().getStore().setBoolean(HistoryUtils.ENABLED_KEY, true);
        AppSettings.getInstance().getStore().setBoolean(HistoryUtils.RECORD_DELETES_KEY, dialog.isRecordDeletion());
        AppSettings.getInstance().getStore().setBoolean(HistoryUtils.RECORD_UPDATES_KEY, dialog.isRecordUpdate());
      }
    }
    // Progress arrives off the UI thread, so it is posted with asyncExec and dropped once the tab
    // is disposed; for example, done 40 of total 100 shows "Restored 40 of 100 documents".
    historyInserter = new HistoryInserter(this, (done, total) -> getDisplay().asyncExec(() -> {
      if (!isDisposed()) {
        statusBar.setText("Restored " + done + " of " + total + " documents");
      }
    }), connectionInfo, connectionInfo.getConfig().getUserName());
    // Once opened, the tab no longer offers Open History.
    openTabButton.setVisible(false);
    if (conflictsTab == null) {
      conflictsTab = new RestoreConflictsTab(sections, SWT.NONE, connectionInfo, collection.getDatabaseName(),
          collection.getCollectionName(), getTabItem());
      previewTab = new ActionPreviewTab(sections, SWT.NONE, connectionInfo, collection.getDatabaseName(),
          new SecureCollections(new DatabaseHandle(connectionInfo, collection.getDatabaseName())),
          collection.getCollectionName(), getTabItem());
      // Lays the tab out again so the newly added section tabs appear.
      layout(true, true);
    }
    loadHistory();
  }

  private HistoryItem selectedItem() {
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    // Null unless exactly one row is selected, so the single-row actions ignore a multi-selection.
    return selection.size() == 1 ? (HistoryItem) selection.getFirstElement() : null;
  }

  /**
   * Calculates the restore conflicts of the chosen change and previews its history records.
   */
  void showSelectedAction() {
    HistoryItem item = selectedItem();
    if (item == null || conflictsTab == null) {
      return;
    }
    // The calculation completes off the UI thread, so its result is posted back and skipped once
    // the conflicts tab is disposed.
    EditorSupportBase.execute(() -> conflictsTab.startCalculation(item).whenComplete((result, error) ->
        getDisplay().asyncExec(() -> {
          if (!conflictsTab.isDisposed()) {
            showResult(error, () -> conflictsTab.showConflicts(result, item));
          }
        })), getShell());
    EditorSupportBase.execute(() -> {
      // The preview shows the history records the row's query selects.
      previewTab.showPreview(item.actionInfo.getQuery());
      // Returns null because execute is given a value-returning lambda here.
      return null;
    }, getShell());
  }

  /**
   * Shows the before and after state of the documents the chosen change touched.
   */
  void previewSelectedChanges() {
    HistoryItem item = selectedItem();
    if (item == null || previewTab == null) {
      return;
    }
    EditorSupportBase.execute(() -> previewTab.startCalculation(item).whenComplete((result, error) ->
        getDisplay().asyncExec(() -> {
          if (!previewTab.isDisposed()) {
            showResult(error, () -> previewTab.showConflicts(result, item));
          }
        })), getShell());
  }

  /**
   * A stopped scan shows nothing; a failed one is reported.
   */
  private void showResult(Throwable error, Runnable show) {
    if (error == null) {
      show.run();
    } else if (!(error instanceof CancelledException)) {
      MessageDialogs.showError(getShell(), "Error", error);
    }
  }

  /**
   * Reads the history records and shows one row per recorded write.
   */
  void loadHistory() {
    if (connectionInfo == null) {
      return;
    }
    // Keyed by a time and type document, so all records of one write collapse into one row; the
    // LinkedHashMap keeps the order in which keys were first read, and long[1] is a mutable
    // counter. For example, three Update records with the same time give one row with a count of
    // 3.
    Map<Document, long[]> counts = new LinkedHashMap<>();
    try {
      for (Document record : store().find()) {
        Document key = new Document("time", record.getDate("time")).append("type", record.getString("type"));
        counts.computeIfAbsent(key, k -> new long[1])[0]++;
      }
    } catch (MongoException e) {
      // On a read failure, the error is reported and the rows shown before stay unchanged.
      MessageDialogs.showError(getShell(), "Collection History", "Cannot read the history: " + e.getMessage());
      return;
    }
    List<HistoryItem> items = new ArrayList<>();
    counts.forEach((key, count) -> items.add(new HistoryItem(new HistoryEvent(key.getDate("time"), key.getString("type"), count[0]))));
    viewer.setInput(items);
    statusBar.setText(items.size() + " recorded changes");
    updateButtons();
  }

  private MongoCollection<Document> store() {
    // The records live in a separate store collection of the same database, whose name
    // SecureCollections derives from the collection name.
    return connectionInfo.getDatabase(collection.getDatabaseName())
        .getCollection(SecureCollections.storeName(collection.getCollectionName()));
  }

  private List<HistoryEvent> selectedEvents() {
    List<HistoryEvent> events = new ArrayList<>();
    // Collects every selected row, unlike selectedItem, which needs exactly one.
    for (Object item : ((IStructuredSelection) viewer.getSelection()).toList()) {
      events.add(((HistoryItem) item).event);
    }
    return events;
  }

  void restoreSelected() {
    List<HistoryEvent> events = selectedEvents();
    // With nothing selected, no restore starts.
    if (!events.isEmpty()) {
      startRestore(HistoryEvent.filterOf(events));
    }
  }

  /**
   * Removes the selected changes from the history, after asking.
   */
  void removeSelected() {
    List<HistoryEvent> events = selectedEvents();
    if (events.isEmpty() || !MessageDialogs.confirm(getShell(), "Remove from history",
        "Remove the " + events.size() + " selected changes from the history?")) {
      return;
    }
    // The $or filter deletes the records that match the time and type of any selected write; the
    // table is then read again.
    store().deleteMany(HistoryEvent.filterOf(events).toDocument());
    loadHistory();
  }

  /**
   * Deletes every history record of the collection, after asking.
   */
  void emptyHistory() {
    if (!MessageDialogs.confirm(getShell(), "Empty history",
        "Delete the whole history of " + collection.getCollectionName() + "?")) {
      return;
    }
    // Dropping the store collection removes all its records, so the reload shows 0 recorded
    // changes.
    store().drop();
    loadHistory();
  }

  /**
   * Writes back the state the documents of the selected records had before the first recorded change; the
   * restore dialog chooses how documents whose id is taken are treated.
   */
  private void startRestore(QueryFilter filter) {
    ComparisonConfig config = new ComparisonConfig(collection, collection, true, null, FieldMode.ALL_FIELDS, null, null);
    // Restore All stays disabled until restoreFinished or restoreFailed calls updateButtons.
    restoreAllButton.setEnabled(false);
    statusBar.setText("Restoring ...");
    // Both completion callbacks post their work to the UI thread, because the inserter reports
    // from elsewhere.
    historyInserter.setContext(new InsertionContext(this, collection, collection, config, new ChangeSet(config),
        () -> getDisplay().asyncExec(this::restoreFinished),
        error -> getDisplay().asyncExec(() -> restoreFailed((Throwable) error)), filter, ActionType.Update));
    historyInserter.setRunning(true);
    // The restore listener is invoked directly, with a null event instead of a widget event.
    new RestoreListener(this, connectionInfo).widgetSelected(null);
  }

  private void restoreFinished() {
    // A callback can arrive after the tab was closed, so it then does nothing.
    if (isDisposed()) {
      return;
    }
    statusBar.setText("Restore finished");
    updateButtons();
  }

  private void restoreFailed(Throwable error) {
    if (isDisposed()) {
      return;
    }
    statusBar.reset();
    updateButtons();
    // String.valueOf turns a null message into the text "null" rather than passing null to the
    // dialog.
    MessageDialogs.showError(getShell(), "Restore failed", String.valueOf(error.getMessage()));
  }

  /**
   * Enables the actions that fit the history shown and the selection.
   */
  void updateButtons() {
    // Actions are open when a connection is known and no insert is running; for example, a
    // connection with one row selected enables Refresh, Restore Documents, Restore All and Empty
    // History.
    boolean open = connectionInfo != null && (historyInserter == null || !historyInserter.isInserting());
    boolean any = table.getItemCount() > 0;
    boolean selected = table.getSelectionCount() > 0;
    refreshButton.setEnabled(open);
    restoreButton.setEnabled(open && selected);
    restoreAllButton.setEnabled(open && any);
    emptyHistoryButton.setEnabled(open && any);
  }

  @Override
  public SettingsMap saveState() {
    // Stores only the three strings the saved-state constructor reads back: connection id,
    // database and collection.
    CollectionHistoryTab state = new CollectionHistoryTab();
    state.put("connectionId", connectionId.toString());
    state.put("database", collection.getDatabaseName());
    state.put("collection", collection.getCollectionName());
    return state;
  }
}
