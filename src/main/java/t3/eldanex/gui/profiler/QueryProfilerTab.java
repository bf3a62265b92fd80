/*
 * Shows the database profiler's recorded operations for one connection and database: a group-by
 * table summarising operations read from the database's system.profile collection, a results table
 * of individual operations for one selected group, and a tabbed panel with generated query code
 * and an explain plan. Construction builds the widgets under a spinner. Then connect() settles the
 * active connection, opening a replica-set connection asynchronously when needed, and
 * refreshView() loads the collection list and profiling status. loadProfilingStatus fetches
 * permissions and profiling level off the UI thread, then on the UI thread swaps the spinner for
 * the content, updates banner and toggle, and runs the group-by aggregation. The fields session,
 * databaseName, groupByQueryHash, collectionFilter, profilingStatus and profilingLevel are shared
 * by every query builder, and getState writes the keys that the restoring constructor reads back.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import eldanex.gui.ObjectType;
import t3.eldanex.gui.codegen.CodeContext;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.eldanex.gui.profiler2.ProfilerMessageException;
import t3.eldanex.gui.profiler2.ProfilerStatus;
import t3.eldanex.gui.profiler2.SlowQueryTimeframe;
import t3.eldanex.gui.profiler.model.ProfilerColumn;
import t3.eldanex.gui.profiler.model.ProfilerDocuments;
import t3.eldanex.gui.profiler.model.ProfilerPermission;
import t3.eldanex.gui.selector.ConnectionSelector;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.Refreshable;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import app.utils.document.Document2;
import t3.utils.explain.ExplainPlan;
import t3.utils.explain.view.ExplainPlanView;
import t3.utils.explain.view.ExplainSource;
import t3.utils.gui.Spinner;
import t3.utils.gui.AnimatedImage;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.style.MessageStyle;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.query.model.AggregationUtil;
import t3.utils.query.model.Namespace;
import t3.utils.schema.SchemaScanListener;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.text.format.DateFormats;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyleRangeApplier;
import t3.utils.widgets.TabbedSections;
import t3.utils.widgets.TextFactory;
import t3.utils.tabfolder.support.AbstractConnectionTab;
import t3.utils.tabfolder.support.DockTabItem;

/**
 * GUI for Query Profiler tab.
 */
public class QueryProfilerTab extends AbstractConnectionTab implements SchemaScanListener, Refreshable {

    /**
     * Owning tab item; it is closed when the feature is unavailable or connecting fails, and async
     * callbacks check its disposal before touching any widget.
     */
    private DockTabItem tabItem;
    /**
     * Holds both the configured connection and the currently active one (possibly a replica
     * member); it is null until the restoring constructor's callback creates it.
     */
    CollectionConfig session;

    /**
     * Database whose system.profile is aggregated by every query; it is updated by the selector's
     * database callback and by updateConnection.
     */
    String databaseName;
    /**
     * Latest group-by aggregation built by runGroupByQuery; the code panel receives whatever value
     * it holds when that panel is built.
     */
    private AggregationUtil profileCursor;
    /**
     * Collection names collected by loadCollections, excluding system.profile, and handed to the
     * collection filter builder.
     */
    private final List<String> collectionNames = new ArrayList<>();

    /**
     * Permission byte read through ProfilerPermission (full, configure-only, view-only, no
     * access); it drives the banner, the toggle and whether the group-by query runs.
     */
    byte profilingStatus;
    /**
     * Server profiling level; null when unknown or when the user lacks permission, and every
     * reader checks for null first.
     */
    ProfilerStatus profilingLevel;
    /**
     * True groups by query shape, false by exact query; buildToolbar resets it to false so it
     * matches the default radio selection.
     */
    boolean groupByQueryHash = true;
    /**
     * Holds the duration filter computed by the last buildFilterDocuments call, so the results
     * query reuses the same timeframe as the group-by query it drills into.
     */
    private Document collectionFilter;

    private ConnectionSelector connectionSelector;
    /**
     * Switches rootComposite between the loading panel and the content panel; the margins are set
     * in buildContent.
     */
    private final StackLayout stackLayout = new StackLayout();
    private Composite rootComposite;
    private Composite loadingComposite;
    private Spinner spinner;
    private Label statusLabel;
    private Composite contentComposite;
    private InfoBanner infoBanner;

    /**
     * Package-private toolbar controls, read by the listener classes this tab passes itself to.
     */
    ProfilerCanvas profilerToggle;
    Button exactQueryButton;
    Button queryShapeButton;
    Combo collectionCombo;
    Combo durationCombo;
    private ProfilerView groupByTable;
    ProfilerView resultsTable;
    private QueryCodePanel queryCodePanel;
    private ExplainPlanView explainView;

    /**
     * Performs the server calls for required permissions, profiling status and the status message
     * text.
     */
    final ProfilerService profilerService = new ProfilerService();

    /**
     * Set in buildExplainArea; true shows the code/explain tabs, false the placeholder panel.
     */
    private Consumer<Boolean> explainVisibility;
    /**
     * Set in buildResultsArea; same contract as explainVisibility, for the results table.
     */
    private Consumer<Boolean> resultsVisibility;

    private static final String TAB_NAME = "QueryProfilerTab";


    /**
     * Runs postCreate only after the constructor, including its connect step, has returned, so the
     * returned tab is fully wired.
     */
    public static QueryProfilerTab create(
        final Composite parent,
        final ServerConnection connection,
        final String database,
        final DockTabItem tabItem
    ) {
        final QueryProfilerTab tab = new QueryProfilerTab(parent, connection, database, tabItem);
        tab.postCreate();
        return tab;
    }

    /**
     * Constructs a tab for the given connection.
     * @param parent Parent composite.
     * @param connection Connection description.
     * @param database Database name.
     * @param tabItem Tab item.
     */
    public QueryProfilerTab(
            final Composite parent,
            final ServerConnection connection,
            final String database,
            final DockTabItem tabItem
    ) {
        // init must run before connect: connect's success path calls setConnection2, which
        // dereferences the connectionSelector that init builds.
        super(parent, SWT.NONE, connection);
        setLayout(GridLayoutBuilder.fillDefaults().build());

        this.session = new CollectionConfig(connection);
        this.databaseName= database;
        this.tabItem = tabItem;
        this.init();
        // The returned task is handed to the tab's dispose listener, which ties the pending
        // connection to the tab's lifetime.
        final ConnectionTask status = this.connect();
        this.listenForDispose(status);
    }

    /**
     * Registered on the tab item rather than on this composite, so closing the tab reaches the
     * listener with the connection task.
     */
    private void listenForDispose(final ConnectionTask status) {
        tabItem.addDisposeListener(new TabDisposeListener(this, status));
    }

    /**
     * Constructs a {@code QueryProfilerTab} without a connection.
     * @param parent Parent composite.
     * @param database Database name.
     * @param tabItem Tab item.
     */
    public QueryProfilerTab(final Composite parent,
                            final String database,
                            final DockTabItem tabItem
    ) {
        // Leaves session null and builds no widgets; the restoring constructor supplies both once
        // the saved connection has been resolved.
        super(parent, SWT.NONE, null);
        setLayout(GridLayoutBuilder.fillDefaults().build());

        this.databaseName= database;
        this.tabItem = tabItem;
    }

    /**
     * Called from constructor to initialize the tab.
     */
    protected void init() {
        // The title is set before the feature check so a tab that is about to close still shows
        // its name.
        updateTitle();

        // When the feature is missing, the tab closes and nothing is built, so the widget fields
        // stay null; later code guards with null or disposal checks.
        if (!AppEnvironment.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
            if (!DisplayDpi.isDisposed(tabItem)) {
                tabItem.close(true);
            }

            return;
        }

        // Uses the configured connection, because the active connection has not been chosen yet at
        // this point.
        ProfilerDocuments.prepare(this.session.getConnection());
        this.buildConnectionSelector(this, this.session.getConnection());
        this.buildContent(this);
        // buildContent already shows the loading panel, so the status text below is accepted by
        // setStatusText's top-control check.
        this.showLoading();
        this.setStatusText("Connecting...");
    }

    /**
     * Returns a task in both branches. For a replica set the work finishes later on the UI thread;
     * otherwise the view is refreshed synchronously and an already-completed future with an empty
     * member result is returned, so callers see the same result shape either way.
     */
    private ConnectionTask connect() {
        if (this.session.getConnection().isReplicaSet()) {
            // Opens a separate connection from the stored settings; ReplicaSetConnector resolves
            // the members and the connection to use asynchronously.
            final Connection2 connection = ConnectionManager.getInstance().openConnection(this.session.getConnection().getConnectionSettings(), getParent().getShell(), true);
            final ConnectionTask status = new ReplicaSetConnector().connect(connection, this.session);
            // thenApply passes the result through unchanged after scheduling the UI work; a
            // failure anywhere in this chain is turned into a ConnectionResult carrying the error.
            status.getFuture().thenApply(result -> {
                DisplayDpi.asyncExec(() -> {
                    // The tab may have been closed while the connection was pending; widgets must
                    // not be touched after that.
                    if (DisplayDpi.isDisposed(tabItem)) {
                        return;
                    }
                    // A connection error and a member-discovery error are reported separately, and
                    // both close the tab, because there is nothing to profile without the
                    // connection.
                    if (result.hasError()) {
                        MessageDialogs.showError(this.getShell(), "Error connecting ", result.getError());
                        if (null != this.tabItem) {
                            this.tabItem.close(true);
                        }
                    } else if (result.getMembersResult().hasError()) {
                        MessageDialogs.showError(this.getShell(), "Error connecting to replica members ", result.getMembersResult().getErrorMessage());
                        if (null != this.tabItem) {
                            this.tabItem.close(true);
                        }
                    } else {
                        // setConnection2 both updates the selector and registers its change
                        // callbacks, so it must run before the member loop and refreshView.
                        this.session.setActiveConnection(result.getConnection());
                        this.setConnection2(this.session.getActiveConnection());
                        final List<ServerConnection> members = (List<ServerConnection>) result.getMembersResult().getMembers();
                        // Each member is pushed into the selector in turn and its lists and layout
                        // are rebuilt; after the loop the selector holds the last member in the
                        // list.
                        for (ServerConnection member : members) {
                            connectionSelector.setConnection(member);
                            connectionSelector.updateConnectionList();
                            connectionSelector.updateDatabaseList();
                            connectionSelector.getParent().layout(true, true);
                        }
                        this.refreshView();
                    }
                });

                return result;
            }).exceptionally(e -> new ConnectionResult(e));
            return status;
        } else {
            // A standalone server has no members, so the configured connection becomes the active
            // one directly.
            session.setActiveConnection(session.getConnection());
            this.setConnection2(this.session.getActiveConnection());
            this.refreshView();
            final ReplicaMembersResult settings = ReplicaMembersResult.empty();
            final CompletableFuture<ConnectionResult> future = CompletableFuture.completedFuture(new ConnectionResult(session.getConnection(), settings));
            return new ConnectionTask(future);
        }
    }

    /**
     * Constructs and initializes a query profiler tab.
     * @param descr Descriptor.
     * @param context Tab context.
     */
    public QueryProfilerTab(final QueryProfilerTabDescriptor descr, final TabContext context) {
        // Restores a saved tab: it chains to the connection-less constructor, then rebuilds
        // session, widgets and connection once restoreConnection resolves the saved connection;
        // the descriptor keys match those written by getState.
        this((Composite)context.get("parent"), (String)descr.get("database"), (DockTabItem)context.get("tabItem"));

        markRestoring();

        restoreConnection(descr, (Consumer<ServerConnection>) connection -> {
            this.session = new CollectionConfig(connection);
            this.init();
            this.layout(true, true);
            // connect waits for runWhenReady; the widgets built by init above must exist before
            // its callbacks update the selector.
            runWhenReady(() -> {
                final ConnectionTask status = this.connect();
                this.listenForDispose(status);
                status.getFuture().thenAccept(result -> DisplayDpi.asyncExec(() -> {
                    if (DisplayDpi.isDisposed(tabItem)) {
                        return;
                    }

                    // Uses the same two failure checks as connect; on failure this callback does
                    // nothing more, leaving error reporting to connect's own callback.
                    final boolean connectionFailure = result.hasError()
                            || result.getMembersResult().hasError();

                    if (!connectionFailure) {
                        this.session.setActiveConnection(result.getConnection());
                        this.connectionSelector.selectConnection(this.session.getActiveConnection());
                        // The saved database is applied before the combos so that loadCollections
                        // and refresh query the restored database.
                        this.updateConnection(this.session.getActiveConnection(), (String) descr.get("database"));
                        // Indices come from getState's getSelectionIndex calls, e.g. 2 for the
                        // third duration entry.
                        this.durationCombo.select((Integer) descr.get("resultsForCombo"));
                        this.groupByQueryHash = (Boolean) descr.get("isGroupByQueryHash");
                        // Both radio buttons are set explicitly, because setSelection on one SWT
                        // radio button does not clear the other.
                        this.exactQueryButton.setSelection(!this.groupByQueryHash);
                        this.queryShapeButton.setSelection(this.groupByQueryHash);
                        // Reloads collection names and reselects the saved index, e.g. 1 for the
                        // first real collection after "All collections".
                        this.loadCollections((Integer) descr.get("collectionCombo"));
                        this.refresh();
                    }
                })).exceptionally(e -> {
                    DisplayDpi.asyncExec(() -> MessageDialogs.showError(this.getShell(), "Error connectiong", e));
                    return null;
                });
            });
        });
    }

    /**
     * Updates the title.
     */
    public void updateTitle() {
        // The title bar may already be disposed when this runs from an async connection callback.
        if (DisplayDpi.isDisposed(this.getTitleBar())) {
            return;
        }

        final StyledString s = new StyledString("Query Profiler");

        // E.g. database "sales" gives "Query Profiler - sales"; a null or blank name leaves just
        // "Query Profiler".
        if (StringUtils.isNotBlank(this.databaseName)) {
            s.append(" - " + this.databaseName);
        }

        this.getTitleBar().setTitle(s);
    }

    /**
     * Builds the connection selector.
     * @param parent Parent composite.
     * @param connection Connection definition.
     */
    private void buildConnectionSelector(final Composite parent,
                                         final ServerConnection connection) {

        // Two-column row across the top of the tab, with 5 px extra top margin and 8 px side
        // margins.
        final Composite connectionComposite = new Composite(parent, SWT.NONE);
        connectionComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        connectionComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 5, 0)
                .margins(8, 0)
                .numColumns(2).build());

        // The selector is created with the configured connection and current database; its change
        // callbacks are registered later in setConnection2.
        this.connectionSelector = ConnectionSelector.create(
                connectionComposite,
                connection,
                this.databaseName,
                null,
                ObjectType.NONE,
                false
        );

        this.connectionSelector.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
    }

    /**
     * Sets a new connection and initiates a query profiler status request.
     * @param connection New connection.
     */
    private void setConnection2(final ServerConnection connection) {
        // Pushes the connection into the selector, then registers the callbacks that reload the
        // whole tab when the user picks another connection or database.
        this.connectionSelector.setConnection(connection);
        this.connectionSelector.updateConnectionList();
        this.connectionSelector.updateDatabaseList();
        this.connectionSelector.getParent().layout(true, true);

        this.connectionSelector.onConnectionChanged(() -> {
            // The active connection is recorded before the feature check, so the session tracks
            // the selector even when nothing is reloaded.
            session.setActiveConnection(this.connectionSelector.getConnection());
            if (!AppEnvironment.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
                return;
            }
            this.showLoading();
            this.clearResults();
            // Keeps the current database selected on the new connection before updateConnection
            // and refreshView query it.
            this.connectionSelector.selectDatabase(this.databaseName);
            this.updateConnection(this.session.getActiveConnection(), databaseName);
            this.refreshView();
            this.refresh();
            fireStateChanged();
        });

        this.connectionSelector.onDatabaseChanged(() -> {
            // The new database name is stored first because updateConnection, refreshView and
            // refresh all read databaseName.
            this.databaseName = this.connectionSelector.getDatabaseName();
            if (!AppEnvironment.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
                return;
            }
            this.showLoading();
            this.clearResults();
            this.updateConnection(this.session.getActiveConnection(), this.databaseName);
            this.refreshView();
            this.refresh();
            fireStateChanged();
        });

        this.connectionSelector.getParent().layout(true, true);
    }

    /**
     * Sets status text below loading indicator
     * @param text Status text to display.
     */
    private void setStatusText(final String text) {
        // Status text is only meaningful under the spinner; calls made while the content panel is
        // on top are ignored.
        if (DisplayDpi.isDisposed(this.statusLabel)) {
            return;
        }

        if (this.stackLayout.topControl == this.loadingComposite) {
            this.statusLabel.setText(text);
            // Lays out the loading panel (the label's grandparent) so the centred label resizes to
            // fit the new text.
            this.statusLabel.getParent().getParent().layout(true, true);
        }
    }

    /**
     * Main UI construction method.
     * @param parent Parent composite.
     */
    private void buildContent(final Composite parent) {
        // 8 px horizontal margin around both stacked panels; the two panels share the root
        // composite's full area.
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 8;

        this.rootComposite = new Composite(parent, SWT.NONE);
        this.rootComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // root composite uses stack layout to display a loading spinner
        // until data for the tab has loaded
        this.rootComposite.setLayout(this.stackLayout);

        // Both panels are built up front; switching between them only changes topControl and lays
        // out the root again.
        this.loadingComposite = this.buildLoadingPanel(this.rootComposite);
        this.buildMainPanel(this.rootComposite);

        // start the spinner
        this.spinner.start();

        // show spinner
        this.stackLayout.topControl = this.loadingComposite;
        this.rootComposite.layout();
    }

    /**
     * Builds a loading panel with a spinner and a status label.
     * @param parent Parent composite.
     */
    private Composite buildLoadingPanel(final Composite parent) {
        // Spinner and label sit in one column with 20 px between them; the spinner aligns to the
        // bottom of its cell and the label to the top of its own, so the pair meets at the middle.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.swtDefaults()
                .extendedMargins(0, 0, 8, 8)
                .spacing(-1, 20)
                .build());
        composite.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, true)
                .align(SWT.CENTER, SWT.CENTER)
                .build());

        final Composite spinnerHolder = new Composite(composite, SWT.NONE);
        spinnerHolder.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .build());
        spinnerHolder.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, true)
                .align(SWT.CENTER, SWT.END)
                .build());

        // Both start and stop go through this field, so it must exist before buildContent starts
        // it.
        this.spinner = SpinnerFactory.create(
                spinnerHolder,
                SWT.NONE,
                AnimatedImage.Spinner64x64
        );

        final Composite statusLabelHolder = new Composite(composite, SWT.NONE);
        statusLabelHolder.setLayout(GridLayoutBuilder.swtDefaults().build());
        statusLabelHolder.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, true)
                .align(SWT.CENTER, SWT.BEGINNING)
                .build());

        // Kept in a field so setStatusText can update it while loading.
        this.statusLabel = new Label(statusLabelHolder, SWT.NONE);
        this.statusLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        return composite;
    }

    /**
     * Builds main content panel.
     * @param parent Parent composite.
     */
    private void buildMainPanel(final Composite parent) {
        // Stacks three rows with 8 px between them: the info banner, a bordered box with the
        // toolbar and group-by table, and a two-column row for results and explain.
        this.contentComposite = new Composite(parent, SWT.NONE);
        this.contentComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(0, 0)
                .spacing(0,8)
                .extendedMargins(0, 0, 0, 0)
                .build());
        this.contentComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // info banner
        final Composite bannerParent = new Composite(this.contentComposite, SWT.NONE);
        bannerParent.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());
        bannerParent.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
        this.buildInfoBanner(bannerParent);

        // Only this row and the bottom row grab vertical space, so the banner row keeps its
        // natural height.
        final Composite controlsSashParent = new Composite(this.contentComposite, SWT.BORDER);

        controlsSashParent.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());
        controlsSashParent.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .build());

        final Composite toolbarComposite = controlsSashParent;

        // toolbar panel
        this.buildToolbar(toolbarComposite);

        // The sash is created in the same parent between the toolbar and the group-by table.
        DisplayDpi.createSash(toolbarComposite);
        this.buildGroupByTable(toolbarComposite);

        final Composite cont = new Composite(this.contentComposite, SWT.NONE);

        // Equal-width columns put the results table on the left and the code/explain tabs on the
        // right with an 8 px gap.
        cont.setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(2)
                .equalWidth(true)
                .margins(0, 0)
                .spacing(8, 0)
                .extendedMargins(0, 0, 0, 8)
                .build());

        cont.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .build());

        final Composite contentComposite = cont;

        // results panel
        this.buildResultsArea(contentComposite);

        // explain panel
        this.buildExplainArea(contentComposite);
    }

    /**
     * Builds result table.
     * @param parent Parent composite.
     */
    private void buildResultsArea(final Composite parent) {

        // A local StackLayout, separate from the field, chooses between the results table and the
        // placeholder; the resultsVisibility lambda captures it.
        final StackLayout stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        final Composite container = new Composite(parent, 0);
        container.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .build());

        container.setLayout(stackLayout);

        final Composite resultsTable = this.buildResultsTable(container);
        final Composite emptyPanel = this.buildEmptyPanel(container);

        stackLayout.topControl = emptyPanel;

        // updateSelection calls this with true once a group is chosen and false when the selection
        // is cleared.
        this.resultsVisibility = visible -> {
            stackLayout.topControl = visible ? resultsTable : emptyPanel;
            resultsTable.layout(true, true);
        };

        // Starts hidden, so the placeholder text shows until a group is chosen.
        this.resultsVisibility.accept(false);
    }

    /**
     * Builds an explain plan area.
     * @param parent Parent composite.
     */
    private void buildExplainArea(final Composite parent) {
        // Same pattern as buildResultsArea, for the code/explain tabs; explainVisibility captures
        // this local layout.
        final StackLayout stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .build());
        container.setLayout(stackLayout);

        // Built before the placeholder, but the placeholder is made topControl right below.
        final Composite explainComposite = this.buildExplainTab(container);

        final Composite emptyComposite = this.buildEmptyPanel(container);

        stackLayout.topControl = emptyComposite;

        this.explainVisibility = visible -> {
            stackLayout.topControl = visible ? explainComposite : emptyComposite;
            container.layout(true, true);
        };

        this.explainVisibility.accept(false);
    }

    /**
     * Builds an empty panel with text asking the user to select a result
     * from the table above.
     * @param parent Parent composite.
     */
    public Composite buildEmptyPanel(final Composite parent) {
        // Used as the placeholder for both lower panels; the icon aligns to the bottom of its half
        // and the text to the top of its half, which centres the pair vertically.
        final Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(GridLayoutBuilder.fillDefaults().build());
        composite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        final Label infoIcon = new Label(composite, SWT.NONE);
        infoIcon.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.CENTER, SWT.END)
                .grab(true, true)
                .build());
        infoIcon.setImage(ColorPalette.getImage(IconKey.Info));

        final Label infoText = new Label(composite, SWT.NONE);
        infoText.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.CENTER, SWT.BEGINNING)
                .grab(true, true)
                .build());
        infoText.setText("Select a result from the table above to see data here.");

        return composite;
    }

    /**
     * Builds the info/error banner.
     * @param parent Parent composite.
     */
    private void buildInfoBanner(final Composite parent) {
        // Created hidden; updateStatusBanner and matchesServerVersion set its style and message
        // and show it.
        this.infoBanner = new InfoBanner(parent, MessageStyle.INFO);
        this.infoBanner.hideBanner();
    }

    /**
     * Builds the toolbar.
     * @param parent Parent composite.
     */
    private void buildToolbar(final Composite parent) {
        // Four columns: "Profiler" label, on/off toggle, info button, and a filter area that grabs
        // the remaining width and aligns right.
        final Composite toolbarComposite = new Composite(parent, SWT.NONE);
        toolbarComposite.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .extendedMargins(8, 8, 5, 5)
                .numColumns(4)
                .build());
        toolbarComposite.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        final Label profilerLabel = new Label(toolbarComposite, SWT.NONE);
        profilerLabel.setText("Profiler");
        this.profilerToggle = new ProfilerCanvas(toolbarComposite, SWT.NONE);
        // Starts off; updateToggle later sets it from the server's profiling level.
        this.profilerToggle.setOn(false);
        this.profilerToggle.addToggleListener(new ProfilerToggleListener(this));

        final ToolBar profilerInfoButton = (ToolBar) TextFactory
                .INFO
                .createToolBar(toolbarComposite);
        profilerInfoButton.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());

        DisplayDpi.setTooltip(
                profilerInfoButton,
                ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(),
                200
        );

        final Composite filterComposite = new Composite(toolbarComposite, SWT.NONE);
        filterComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.END, SWT.CENTER)
                .build());
        filterComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).build());

        final Label groupByLabel = new Label(filterComposite, SWT.NONE);
        groupByLabel.setText("Group by:");

        // Exact query is the default, so groupByQueryHash is forced to false here to match the
        // selected radio, overriding its field initializer.
        this.exactQueryButton = new Button(filterComposite, SWT.RADIO);
        this.exactQueryButton.setLayoutData(GridDataBuilder.fillDefaults().build());
        this.exactQueryButton.setText("Exact query");
        this.exactQueryButton.setSelection(true);
        this.groupByQueryHash = false;
        this.exactQueryButton.addSelectionListener(new ProfilerDisableListener(this));

        // The two radios form one group because they share filterComposite; each gets its own
        // listener, which receives this tab.
        this.queryShapeButton = new Button(filterComposite, SWT.RADIO);
        this.queryShapeButton.setLayoutData(GridDataBuilder.fillDefaults().build());
        this.queryShapeButton.setText("Query shape");
        this.queryShapeButton.setSelection(false);
        this.queryShapeButton.addSelectionListener(new QueryShapeListener(this));
    }

    /**
     * Records a failed profiler switch in telemetry: a failed attempt to turn profiling on when
     * toState is true, a failed attempt to turn it off otherwise, with the error text.
     */
    final void logProfilingChange(final boolean toState,
            final String error) {
        if (toState) {
            TelemetryLogger.INSTANCE.logQueryProfilerOnFailed(error);
        } else {
            TelemetryLogger.INSTANCE.logQueryProfilerOffFailed(error);
        }
    }

    /**
     * Builds the group-by table.
     * @param parent Parent composite.
     */
    private void buildGroupByTable(final Composite parent) {
        // Spans both columns of the toolbar box so the table sits below the toolbar at full width.
        final Composite groupByComposite = new Composite(parent, SWT.NONE);
        groupByComposite.setLayout(GridLayoutBuilder.fillDefaults().build());
        groupByComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());

                // Created as AbstractProfileComposite; setRefreshEnabled casts the field back to
                // that type to reach its refresh button.
                this.groupByTable = new AbstractProfileComposite(
                this,
                groupByComposite,
                this.session.getActiveConnection(),
                ProfilerColumnSet.GROUP_BY_TABLE
        );
    }

    /**
     * Builds a results table.
     * @param parent Parent composite.
     */
    private Composite buildResultsTable(final Composite parent) {
        // Bordered wrapper so the results table matches the bordered placeholder it swaps with.
        final Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(GridLayoutBuilder.fillDefaults().build());
        composite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

                // Uses the active connection held at build time; updateConnection replaces it
                // whenever the connection or database changes.
                this.resultsTable = new ProfilerDocumentsView(
                this,
                composite,
                this.session.getActiveConnection(),
                ProfilerColumnSet.RESULTS_TABLE);

        return composite;
    }

    /**
     * Builds the explain plan section, which includes two tabs - one for
     * generated code and one for explain plan.
     * @param parent Parent composite.
     */
    private Composite buildExplainTab(final Composite parent) {
        // Two sections, "Query Code" and "Explain plan"; the panels are kept in fields so
        // showQueryCode and updateExplainPlan can refresh them.
        final TabbedSections composite = new TabbedSections(parent, true);
        composite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // query form panel
        final Composite queryCodeComposite = this.buildQueryCodePanel(composite);
        composite.addSection("Query Code", queryCodeComposite);

        // explain tab
        this.explainView = new ExplainPlanView(composite, ExplainSource.QUERY_PROFILER);
        composite.addSection("Explain plan", this.explainView);

        composite.addSelectionListener(new ExportOptionsPage(this));

        return composite;
    }

    /**
     * Builds the panel with query example code.
     * @param parent Parent composite.
     */
    private Composite buildQueryCodePanel(final Composite parent) {
        // The toolbar, language selector and code area are created in that order after layout data
        // is set; the initial query is whatever profileCursor holds at build time.
        this.queryCodePanel = new QueryCodePanel(parent, SWT.NONE, CodeContext.QUERY_PROFILER);
        this.queryCodePanel.setLayout(
                GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(0, 5).margins(8, 5).extendedMargins(0, 0, 0, 0).build()
        );

        this.queryCodePanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        this.queryCodePanel.setEditorLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        this.queryCodePanel.createToolbar();
        this.queryCodePanel.createLanguageSelector();
        this.queryCodePanel.createCodeArea();
        // showQueryCode later replaces this query with a Namespace built from the selected
        // document.
        this.queryCodePanel.setQuery(this.profileCursor);

        return this.queryCodePanel;
    }

    /**
     * Resets the columns of the group-by and results tables.
     */
    private void refreshTables() {
        // Group-by columns depend on groupByQueryHash, so they are rebuilt every time the content
        // panel is shown; results columns are fixed.
        this.groupByTable.clearColumns();
        this.groupByTable.setColumns(ProfilerColumn.getGroupByTableColumns(this.groupByQueryHash));
        this.resultsTable.clearColumns();
        this.resultsTable.setColumns(ProfilerColumn.getResultsTableColumns());
    }

    /**
     * Loading only starts when an active connection exists; layout and the state-change event
     * always fire.
     */
    private void refreshView() {
        updateTitle();

        if (null != session.getActiveConnection()) {
            this.setStatusText("Connecting to " + session.getActiveConnection().getDisplayName());
            // Index 0 is "All collections", so a refresh through here drops any collection choice;
            // the restore path passes its saved index instead.
            loadCollections(0);
            loadProfilingStatus(true);
        }

        layout(true, true);
        fireStateChanged();
    }

    /**
     * Utility method for updating connection and database namespace for results
     * / explain plan tabbed sections.
     * @param conn New connection wrapper.
     * @param database New database name.
     */
    private void updateConnection(final ServerConnection conn,
                                  final String database) {
        // Both tables may be null when init returned early, hence the checks before forwarding the
        // connection.
        session.setActiveConnection(conn);
        this.databaseName = database;

        if (null != this.groupByTable) {
            this.groupByTable.setConnection(conn);
        }

        if (null != this.resultsTable) {
            this.resultsTable.setConnection(conn);
        }
    }

    /**
     * Loads all collections in the selected database into the collections combo.
     * Default is "All collections" (no filter).
     * @param desiredSelection Last user-chosen selection, to be retained on refresh.
     */
    private void loadCollections(final int desiredSelection) {
        // syncExec waits on the UI thread. The combo is reset to "All collections" at index 0, and
        // every other collection name is appended after it. E.g. collections [orders,
        // system.profile, users] give items "All collections", "orders", "users", and
        // desiredSelection 2 selects "users".
        if (null == session.getActiveConnection()) {
            return;
        }

        DisplayDpi.syncExec(() -> {
            if (DisplayDpi.isDisposed(this.collectionCombo)) {
                return;
            }

            this.collectionCombo.setItems(new String[]{"All collections"});

            try {
                // Any failure while listing collections is ignored, leaving only "All collections"
                // in the combo.
                final List<String> colls = this.session.getActiveConnection().getCollectionNames(this.databaseName, true);

                if (CollectionUtils.isNotEmpty(colls)) {
                    for (final String coll : colls) {
                        // system.profile holds the profiler output itself, so it is not offered as
                        // a collection to filter on.
                        if (! "system.profile".equals(coll)) {
                            this.collectionNames.add(coll);
                            this.collectionCombo.add(coll);
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }
            this.collectionCombo.select(desiredSelection);
        });
    }

    /**
     * Loads profiler status using connection information.
     * @param refreshStatus If {@code true}, the loaded status is passed to
     *                      {@link ProfilerDocuments#trackStatus(byte)}.
     */
    public void loadProfilingStatus(final boolean refreshStatus) {

        // First adopts whatever connection and database the selector currently holds, so the fetch
        // below uses the user's latest choice.
        if (!DisplayDpi.isDisposed(this.connectionSelector)
                && (null != this.connectionSelector.getConnection()
                && null != this.connectionSelector.getDatabaseName())) {
            this.updateConnection(this.connectionSelector.getConnection(), this.connectionSelector.getDatabaseName());
        }

        //check for sharded cluster
        if (session.getActiveConnection().isSharded()) {
            showResults();
            matchesServerVersion(ProfilerMessage.SHARDED_NOT_SUPPORTED);
            return;
        }

        // supplyAsync runs the server calls on the common ForkJoin pool; the result is applied on
        // the UI thread through asyncExec.
        CompletableFuture.supplyAsync(this::fetchProfilingState)
                .thenAccept(state -> DisplayDpi.asyncExec(() -> {

            // If the tab went away meanwhile, only the controls are re-enabled; each one is
            // disposal-checked inside setControlsEnabled.
            if (DisplayDpi.isDisposed(this.contentComposite)) {
                this.setControlsEnabled(true);
                return;
            }

            // Stored before showResults, because showResults rebuilds the columns and the code
            // below reads these fields.
            this.profilingStatus = state.status;
            this.profilingLevel = state.level;

            this.showResults();

            if (state.hasError()) {
                final Throwable error = state.getError();
                ProfilerMessage profilerMessage = null;
                if (error instanceof ProfilerMessageException) {
                    profilerMessage = ((ProfilerMessageException)error).getProfilerMessage();
                }
                // Three error kinds are handled. A failed status read clears results and updates
                // the banner. An unsupported server shows the error banner, disables the selector
                // and stops here, so no query runs and no status is tracked. A missing permission
                // is recorded as NO_ACCESS with an unknown level.
                if (profilerMessage == ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS) {
                    this.clearResults();
                    this.updateStatusBanner();
                } else if (profilerMessage == ProfilerMessage.UNSUPPORTED) {
                    matchesServerVersion(ProfilerMessage.UNSUPPORTED);
                    connectionSelector.setEnabled(false);
                    return;
                }else if(profilerMessage == ProfilerMessage.NO_PERMISSION) {
                    this.profilingStatus = ProfilerPermission.NO_ACCESS;
                    this.profilingLevel = null;
                    this.clearResults();
                    this.updateStatusBanner();
                }
            }

            // The access check reads state.status, not the field overwritten above for
            // NO_PERMISSION; without view rights the lower panels are hidden and the results table
            // is cleared through updateSelection(null).
            if (ProfilerPermission.isFullAccess(state.status)
                    || ProfilerPermission.isViewOnly(state.status)) {
                this.runGroupByQuery();
            } else {
                this.updateSelection(null);
            }

            // Only calls made with refreshStatus true (refreshView passes true) report the status
            // to ProfilerDocuments.
            if (refreshStatus) {
                ProfilerDocuments.trackStatus(state.status);
            }
            fireStateChanged();
        })).exceptionally(e -> {
            // A failed future is shown as an error dialog on the UI thread.
            DisplayDpi.asyncExec(() -> MessageDialogs.showError(this.getShell(), "Error", e));
            return null;
        });
    }

    /**
     * Fetches profiling state from MongoDB and returns an object wrapping
     * status information.
     */
    private ProfilingState fetchProfilingState() {
        // Runs off the UI thread and makes two server calls, permissions first and then profiling
        // level. Any exception is logged and wrapped in the state, so the future completes
        // normally and the UI callback handles the error through hasError.
        try {
            final byte status = this.profilerService.getRequiredPermissions(
                    session.getActiveConnection(),
                    this.databaseName
            );
            final ProfilerStatus profilerStatus = this.profilerService.getProfilingStatus(session.getActiveConnection(), this.databaseName);
            return new ProfilingState(status, profilerStatus);
        } catch (Exception e) {
            Logger.error(e);
            return new ProfilingState(e);
        }
    }

    /**
     * Updates banner to reflect new status.
     */
    final void updateStatusBanner() {
        // The first matching case decides the message. Configure-only and no-access also suspend
        // the results; view-only warns that profiling can't be switched from its current state; an
        // enabled profiler with an empty group-by table gets an info note about the timeframe; any
        // other known level gets the service's status message; otherwise the banner is hidden.
        StyledString message = null;
        boolean hasError = false;

        if (ProfilerPermission
                .isConfigureOnly(this.profilingStatus)) {
            suspendResults();
            message = ProfilerMessage.PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW
                    .getStyledFullMessage();
            hasError = true;
            this.infoBanner.setStyle(MessageStyle.WARNING);
        } else if (ProfilerPermission
                .isViewOnly(this.profilingStatus)
                && null != this.profilingLevel
                && this.profilingLevel.getEnabled()) {
            message = ProfilerMessage.NO_PERMISSION_TO_TURN_OFF
                    .getStyledFullMessage();
            hasError = true;
            this.infoBanner.setStyle(MessageStyle.WARNING);
        } else if (ProfilerPermission
                .isViewOnly(this.profilingStatus)
                && null != this.profilingLevel
                && !this.profilingLevel.getEnabled()) {
            message = ProfilerMessage.NO_PERMISSION_TO_TURN_ON
                    .getStyledFullMessage();
            hasError = true;
            this.infoBanner.setStyle(MessageStyle.WARNING);
        } else if (ProfilerPermission
                .isNoAccess(this.profilingStatus)) {
            message = ProfilerMessage.NO_PERMISSION.getStyledFullMessage();
            hasError = true;
            this.infoBanner.setStyle(MessageStyle.WARNING);
            this.suspendResults();
        } else if (null != this.profilingLevel
                && this.profilingLevel.getEnabled()
                && !this.groupByTable.hasResults()) {
            // If the duration combo is gone, message stays null and the banner is hidden even
            // though this case matched.
            if (!DisplayDpi.isDisposed(this.durationCombo)) {
                final String timeframe = SlowQueryTimeframe
                        .getDurationFilter(this.durationCombo.getText())
                        .getMessage();
                final ProfilerMessage pm = ProfilerMessage
                        .ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME;

                // The short message is formatted with the timeframe text, then a space and the
                // long message are appended; highlight ranges are computed from the formatted part
                // only, which sits at the start of the styled string.
                final String fmtMessage = String.format(pm.getShortMessage(), timeframe);
                message = new StyledString();
                message.append(fmtMessage)
                        .append(" ");
                message.append(pm.getMessage());

                StyleRangeApplier.apply(message, ProfilerDocuments.getHighlightRanges(fmtMessage));
            }
            // This is the only case that leaves hasError false, so it shows as plain information.
            this.infoBanner.setStyle(MessageStyle.INFO);
        } else if (null != this.profilingLevel) {
            StyledString m = this.profilerService.getStatusMessage(this.profilingLevel);
            message = m;
            hasError = true;
            this.infoBanner.setStyle(MessageStyle.WARNING);
        }

        if (null != message) {
            this.infoBanner.setErrorState(hasError);
            this.infoBanner.setMessage(message);
            this.infoBanner.showBanner();
        } else {
            this.infoBanner.hideBanner();
        }

        // Showing or hiding the banner changes the content height, so the whole content panel is
        // laid out again.
        this.contentComposite.layout(true, true);
    }

    /**
     * Disables the filters and both tables and suspends the group-by table; the profiler toggle is
     * left for updateToggle to handle.
     */
    private void suspendResults() {
        this.setControlsEnabled(false);

        if (null != this.groupByTable) {
            this.groupByTable.suspend();
        }
    }

    /**
     * Shows the given message as an error-styled banner, logs an unsupported-server telemetry
     * event, and disables every filter and the profiler toggle.
     */
    private void matchesServerVersion(final ProfilerMessage fm) {
        TelemetryLogger.INSTANCE.logQueryProfilerUnsupportedServer();
        final StyledString message = fm.getStyledFullMessage();
        this.infoBanner.setStyle(MessageStyle.ERROR);
        this.setControlsEnabled(false);
        this.profilerToggle.setEnabled(false);
        if (null != message) {
            // The style is ERROR but errorState is false; the two are set independently on the
            // banner.
            this.infoBanner.setErrorState(false);
            this.infoBanner.setMessage(message);
            this.infoBanner.showBanner();
        }
        this.contentComposite.layout(true, true);
    }

    /**
     * Updates profiler toggle state to reflect connected server's profiler status.
     */
    final void updateToggle() {
        // The toggle shows the server's profiling state and falls back to off when the level is
        // unknown.
        if (null != this.profilingLevel) {
            this.profilerToggle.setOn(this.profilingLevel.getEnabled());
        } else {
            this.profilerToggle.setOn(false);
        }

        // Full and configure-only access may switch profiling; view-only and no access may not.
        // Any other status byte leaves enabled as it was, e.g. disabled after clearResults.
        if (ProfilerPermission.isFullAccess(this.profilingStatus)) {
            this.profilerToggle.setEnabled(true);
        } else if (ProfilerPermission.isConfigureOnly(this.profilingStatus)) {
            this.profilerToggle.setEnabled(true);
        } else if (ProfilerPermission.isViewOnly(this.profilingStatus)) {
            this.profilerToggle.setEnabled(false);
        } else if (ProfilerPermission.isNoAccess(this.profilingStatus)) {
            this.profilerToggle.setEnabled(false);
        }

        this.profilerToggle.redraw();
    }

    /**
     * Updates explain & query code composites to reflect selected operation.
     * @param selectedQuery Query document.
     */
    final void updateSelection(final Document2 selectedQuery) {

        // A null selection hides both lower panels; any group document shows them.
        if (null == selectedQuery) {
            this.resultsVisibility.accept(false);
            this.explainVisibility.accept(false);
        } else {
            this.resultsVisibility.accept(true);
            this.explainVisibility.accept(true);
        }

        // Banner and toggle are refreshed on every selection, because the group-by result count
        // feeds the timeframe message.
        this.updateStatusBanner();
        this.updateToggle();
        // runResultsQuery clears the results table for null, so deselecting also empties it.
        this.runResultsQuery(selectedQuery);
    }

    /**
     * Drives the code and explain panels from one profiler document. A null document clears the
     * code panel; when the document can't be turned into a namespace query, the code panel keeps
     * its previous content. The explain plan is updated in both cases.
     */
    public void onDocumentSelected(final Document2 document) {
        final Namespace namespace;

        if (null == document) {
            namespace = null;
            this.showQueryCode(namespace);
        } else {
            namespace = ProfilerDocuments.toQuery(
                    this.session.getActiveConnection(),
                    this.databaseName,
                    document
            );

            if (null != namespace) {
                this.showQueryCode(namespace);
            }
        }

        this.updateExplainPlan(document);
    }

    /**
     * Builds the pipeline as the filter stages (collection, then duration) followed by grouping
     * stages chosen by groupByQueryHash and server version, aggregates over system.profile, and
     * loads the first page from offset 0 at the table's own page size.
     */
    public void runGroupByQuery() {
        try {
            final List<Document> filterDocuments = new ArrayList<>();

            final List<Document> op = this.buildFilterDocuments();
            filterDocuments.addAll(op);

            // E.g. with query-shape grouping the stages come from queryHashGroup(); with exact
            // grouping from exactQueryGroup(); both are adapted to the server version.
            final List<Document> groupByDocuments = ProfilerDocuments.groupByStages(session.getActiveConnection().getServerVersion(), this.groupByQueryHash
                    ? ProfilerDocuments.queryHashGroup() : ProfilerDocuments.exactQueryGroup());

            filterDocuments.addAll(groupByDocuments);

            profileCursor = AggregationUtil.create(
                    databaseName,
                    "system.profile",
                    filterDocuments,
                    AggregationOptions.builder().build()
            );

            if (CollectionUtils.isNotEmpty(filterDocuments)) {
                Logger.debug("Group by table query : ["+ StringUtils.join(filterDocuments.stream().map(document -> document.toJson()).toList(),
                        ",")+"]");
            }

            // Paging is reset before the new query, so an old page offset is not applied to
            // different results.
            this.groupByTable.resetPaging();
            this.groupByTable.setQuery(profileCursor);
            this.groupByTable.loadPage(this.groupByTable.getPageSize(), 0);
        } catch (Exception e) {
            Logger.error("Query profiler failed to retrieve documents : ", e);
            if (!DisplayDpi.isDisposed(getShell())) {
                MessageDialogs.showError(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents" + e.getMessage());
            }
            this.setControlsEnabled(true);
        }
    }
    /**
     * Builds the drill-down pipeline for one group row: a namespace filter, a duration filter,
     * grouping-specific match stages and a final results stage, aggregated over system.profile
     * with a fixed page of 1000 documents from offset 0.
     */
    private void runResultsQuery(final Document2 selectedOperation) {

        if (!AppEnvironment.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
            return;
        }

        if (null == this.session.getActiveConnection()
                || null == selectedOperation) {
            this.resultsTable.clear();
            return;
        }

        // The selected group row is read for its "ns" value to restrict results to that namespace.
        final String namespace = (String) selectedOperation.getField("ns").getValue();

        final List<Document> filterDocuments  = new ArrayList<>();

        final Document nsConditionDocument = ProfilerDocuments.namespaceFilter(namespace);
        if(null != nsConditionDocument){
            filterDocuments.add(nsConditionDocument);
        }

        // Reuses the duration filter stored by the last group-by query; only when none was stored
        // is it recomputed from the combo's current text.
        if (null != this.collectionFilter) {
            filterDocuments.add(this.collectionFilter);
        } else {
            final Document durationForResultDocuments =ProfilerDocuments.durationFilter(this.durationCombo.getText());
            filterDocuments.add(durationForResultDocuments);
        }

        if (this.groupByQueryHash) {
            final List<Document> queryHashDocuments = ProfilerDocuments.queryHashStages(session.getActiveConnection().getServerVersion(), selectedOperation);
            filterDocuments.addAll(queryHashDocuments);
        } else {
            final List<Document> objectDocuments = ProfilerDocuments.exactQueryStages(session.getActiveConnection().getServerVersion(), selectedOperation);
            // Without exact-match stages the method returns and the results table keeps its
            // previous content.
            if (null == objectDocuments) {
                return;
            }

            filterDocuments.addAll(objectDocuments);
        }

        // The results stage always comes last, after every match stage.
        filterDocuments.add(ProfilerDocuments.resultsStage());

        final AggregationUtil resultsCursor = AggregationUtil.create(
                databaseName,
                "system.profile",
                filterDocuments,
                AggregationOptions.builder().build()
        );

        if (CollectionUtils.isNotEmpty(filterDocuments)) {
            Logger.debug("Results table query : ["+ StringUtils.join(filterDocuments.stream().map(document -> document.toJson()).toList(),
                    ",")+"]");
        }

        this.resultsTable.setQuery(resultsCursor);
        this.resultsTable.loadPage(
                1000,
                0
        );
    }

    /**
     * A null namespace is passed through to the panel; the code is regenerated, then the panel
     * lays out again for the new content.
     */
    private void showQueryCode(final Namespace namespace) {
        if (DisplayDpi.isDisposed(this.queryCodePanel)) {
            return;
        }
        this.queryCodePanel.setQuery(namespace);
        this.queryCodePanel.updateCode();
        this.queryCodePanel.updateLayout();
        this.queryCodePanel.layout(true, true);
    }

    /**
     * Three cases: no selection gives an empty plan with a "no data" warning and cleared details;
     * a document without an execStats sub-document gives a plan flagged unavailableQueryPlan with
     * a warning; otherwise the plan is built from the document and labelled with its "ts" time.
     */
    private void updateExplainPlan(final Document2 selectedOperation) {

        if (DisplayDpi.isDisposed(this.explainView)
                || null == this.session.getActiveConnection()) {
            return;
        }

        if (null == selectedOperation) {
            this.explainView.setPlan(ExplainPlan.create(new Document(), this.session.getActiveConnection().getServerDetails()));
            this.explainView.setMessage("No data available to show the explain plan.", MessageStyle.WARNING.getBackgroundColor());
            this.explainView.clearDetails();
        } else if ((null == selectedOperation.getField("execStats")) ||
                (!selectedOperation.getField("execStats").isDocument())) {
            final ExplainPlan plan = ExplainPlan.create(new Document().append("unavailableQueryPlan", true), this.session.getActiveConnection().getServerDetails());
            this.explainView.setPlan(plan);
            this.explainView.setMessage("The query plan is not available for this query.", MessageStyle.WARNING.getBackgroundColor());
        } else {
            final ExplainPlan plan = ExplainPlan.create(
                    ProfilerDocuments.explainDocument(
                            this.databaseName,
                            selectedOperation
                    ),
                    this.session.getActiveConnection().getServerDetails()
            );
            this.explainView.setPlan( plan);

            // The profiler's "ts" value is shown through DateFormats.TIMESTAMP in the info
            // message.
            final String formattedTimestamp = DateFormats.TIMESTAMP
                    .format(selectedOperation.getField("ts").getValue());

            this.explainView.setMessage(
                    "Query plan and execution statistics when the query ran at " + formattedTimestamp,
                    MessageStyle.INFO.getBackgroundColor()
            );
        }
    }

    /**
     * Clears the tables and resets the spinner.
     */
    private void clearResults() {
        // Empties both tables, then showResults swaps in the content and rebuilds the columns.
        this.groupByTable.clear();
        this.resultsTable.clear();
        this.showResults();

        // reset profiler toggle ui and listener state
        this.profilerToggle.setEnabled(false);
        // The toggle is disabled first; updateToggle then re-enables it only for full or
        // configure-only access.
        this.updateToggle();
    }

    /**
     * Convenience method for enabling / disabling main viewing controls.
     * @param enabled Sets disabled if {@code false}.
     */
    final void setControlsEnabled(final boolean enabled) {
        // Each control is disposal- or null-checked because this runs from async callbacks and may
        // run after init returned early.
        if (!DisplayDpi.isDisposed(this.exactQueryButton)) {
            this.exactQueryButton.setEnabled(enabled);
        }

        if (!DisplayDpi.isDisposed(this.queryShapeButton)) {
            this.queryShapeButton.setEnabled(enabled);
        }

        if (!DisplayDpi.isDisposed(this.collectionCombo)) {
            this.collectionCombo.setEnabled(enabled);
        }

        if (!DisplayDpi.isDisposed(this.durationCombo)) {
            this.durationCombo.setEnabled(enabled);
        }

        if (null != this.groupByTable && enabled) {
            this.groupByTable.enableTable();
        } else if (null != this.groupByTable) {
            this.groupByTable.disableTable();
        }

        if (null != this.resultsTable && enabled) {
            this.resultsTable.enableTable();
        } else if (null != this.resultsTable) {
            this.resultsTable.disableTable();
        }
    }

    /**
     * Enables or disables the Refresh button of the group-by table.
     */
    final void setRefreshEnabled(final boolean enabled) {
        ((AbstractProfileComposite) this.groupByTable).refreshButton.setEnabled(enabled);
    }

    /**
     * Hides spinner and displays results.
     */
    private void showResults() {

        // Stopped before the switch so the animation doesn't keep running on the hidden panel.
        this.spinner.stop(); // make sure spinner is stopped

        this.stackLayout.topControl = this.contentComposite;
        this.rootComposite.layout();

        // Rebuilds the columns every time the content is shown, keeping the group-by columns in
        // step with the grouping mode.
        this.refreshTables();
    }

    /**
     * Displays spinner UI.
     */
    private void showLoading() {

        // Started before the switch so the spinner is already animating when it appears.
        this.spinner.start();
        this.stackLayout.topControl = this.loadingComposite;
        this.rootComposite.layout();
    }

    /**
     * Builds a list of documents to be used as a filter in an aggregation
     * pipeline.
     */
    private List<Document> buildFilterDocuments() {
        // Returns zero, one or two match documents. The collection filter is built from the combo
        // selection (an empty name when nothing is selected) and is added only when not null; the
        // duration filter is also stored in collectionFilter for runResultsQuery.
        final List<Document> filterDocument = new ArrayList<>();
        String selectedCollection = "";

        if (!DisplayDpi.isDisposed(this.collectionCombo)
                && this.collectionCombo.getSelectionIndex() >= 0) {
            selectedCollection = this.collectionCombo.getItem(this.collectionCombo.getSelectionIndex());
        }
        final Document nsDocument = ProfilerDocuments.collectionFilter(this.collectionNames, this.databaseName, selectedCollection);
        if (null != nsDocument) {
            filterDocument.add(nsDocument);
        }

        // The field is overwritten on every group-by query, so results always use the timeframe of
        // the latest group-by run.
        this.collectionFilter =ProfilerDocuments.durationFilter(this.durationCombo.getText());
        if (null != this.collectionFilter) {
            filterDocument.add(this.collectionFilter);
        }
        return filterDocument;
    }

    /**
     * Refreshes the tab's data.
     */
    public void refresh() {
        // Public entry point for the tab's callbacks; the work happens in refreshData.
        this.refreshData();
    }

	/**
	 * Schema scan results are not used by this tab; the callback body is empty.
	 */
	@Override
	public void schemaScanDone(Document2 document, boolean fullScan) {
		
	}
	
	@Override
	public void refreshData() {
        // Inactive tabs skip the refresh and leave the main window's context unchanged.
        if (!isTabActive()) {
            return;
        }
		Refreshable.super.refreshData();
        // Points the main window at this tab's configured connection id, or null, and its
        // database.
        MainWindow.getInstance().setCurrentContext(null == getConnection() ? null: getConnection().getId(), this.databaseName);
	}

	@Override
	public String getDatabaseName() {
		return this.databaseName;
	}
	
	@Override
	public ServerConnection getConnection() {
		
		// Returns the configured connection, not the active replica member, and null while a
		// restoring tab has no session yet.
		return session== null ? null: session.getConnection();
	}
	@Override
    public SettingsMap getState() {
        // Writes connection identity, then database, grouping mode and both combo indices (-1 when
        // nothing is selected), then the selector's own state; the restoring constructor reads
        // these same keys.
        final QueryProfilerTabDescriptor descr = new QueryProfilerTabDescriptor();
        this.saveState2(descr);
        descr.put("database", databaseName);
        descr.put("isGroupByQueryHash", groupByQueryHash);
        descr.put("resultsForCombo", durationCombo.getSelectionIndex());
        descr.put("collectionCombo", collectionCombo.getSelectionIndex());
        this.saveState(descr);
        return descr;
    }

	@Override
	protected void saveState2(final SettingsMap settingsMap)  {
		// Stores the configured connection's id and server version, not those of the active
		// member, so the restore path reconnects to the same configured connection.
		final ServerConnection connection = this.session.getConnection();
	
		settingsMap.put("connectionId", connection.getId().toString());
		settingsMap.put("serverVersion", connection.getServerVersion().format());

	}
	
    /**
     * Delegates the selector's own state to the descriptor.
     */
    private void saveState(final QueryProfilerTabDescriptor qpd) {
        final ConnectionSelector csp = connectionSelector;
        qpd.storeConnectionSelector(csp);
    }}
