/*
 * Shows one collection comparison inside a tab. A stack layout switches between a progress page, a
 * tabbed results folder and, for a tab restored from a session, a message page with a run-again
 * button. Building the results pages also starts the run: a new runner gets a
 * ComparisonProgressListener that feeds the progress page, and an executor task runs the
 * comparison and passes the finished ComparisonJob to showResults. showResults fills the overview
 * table and both result views on the UI thread. toState saves the configuration and connection ids
 * so that CompareResultsTabState can rebuild the tab.
 */
package app.compare.results;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import t3.compare.ComparisonRunner;
import t3.compare.ComparisonRunnerImpl;
import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.ComparisonStats;
import app.compare.config.KeyGroup;
import t3.compare.results.jobs.ComparisonJob;
import t3.compare.results.overview.DetailRow;
import t3.compare.results.views.DocPairsBase;
import t3.compare.results.views.MultipleMatchesBase;
import eldanex.gui.MainWindow;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.Platform;
import t3.utils.connman.ServerConnection;
import utils.docsview.DocsViewMode;
import t3.utils.format.DurationFormats;
import t3.utils.format.TimeFormats;
import t3.utils.gui.CheckableItem;
import t3.utils.gui.TabLevel;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyledTextField;
import t3.utils.widgets.TabbedSections;
import t3.utils.widgets.TextFactory;
import t3.utils.tabfolder.support.TabContent;

/**
 * Implements page traversal for CheckableItem through tabLevel. It starts at TOP_LEVEL_TAB,
 * ComparisonDocsView.onResultsShown sets it to RESULTS_TAB, and resetTabLevel sets it back.
 */
public final class CompareResultsTab extends TabContent implements CheckableItem {
    /**
     * Provides the executor that runs the comparison away from the UI thread.
     */
    private final TaskRunner taskRunner;
    /**
     * Picks which page is visible: the restore message, workingPage or resultsFolder. The dispose
     * listener reads its topControl to tell whether a run may still be in progress.
     */
    private StackLayout stackLayout;
    private TabbedSections workingPage;
    Button runAgainButton;
    Label statusLabel;
    ProgressBar progressBar;
    Button cancelButton;
    private TabbedSections resultsFolder;
    private Composite overviewComposite;
    private TableViewer overviewViewer;
    private Table overviewTable;
    DocPairsBase differencesView;
    private MultipleMatchesBase multipleMatchesView;
    /**
     * Set on the executor thread once the runner returns. It stays null until then, and on a
     * restored tab that has not been run again.
     */
    private ComparisonJob comparison = null;
    /**
     * Holds the result of copy() on the configuration passed in. This is what gets run, and what
     * toState saves.
     */
    final ComparisonConfig comparisonConfig;
    /**
     * Optional; toState writes it only when it is not null.
     */
    private final String configName;
    /**
     * Package-visible so that ComparisonProgressListener can read server details. On a restored
     * tab it is null until the deferred lookup runs, and it stays null if the connection can no
     * longer be found.
     */
    ServerConnection sourceConnection;
    ServerConnection targetConnection;
    StyledTextField sourceCollectionField;
    Label sourceServerLabel;
    Label sourceFilterLabel;
    StyledTextField targetCollectionField;
    Label targetServerLabel;
    Label targetFilterLabel;
    Label sourceCountLabel;
    Label targetCountLabel;
    Label matchFieldsLabel;
    Label compareFieldsLabel;
    ComparisonRunner comparisonRunner;
    TabLevel tabLevel;
    private Composite contentComposite;
    private static final String TYPE_NAME = "CompareResultsTab";

    /**
     * Entry point for a new comparison. The constructor already builds the pages and submits the
     * run; init() is called on the finished tab afterwards.
     */
    public static CompareResultsTab create(Composite parent, ComparisonConfig comparisonConfig, String configName, ServerConnection sourceConnection, ServerConnection targetConnection, TaskRunner taskRunner) {
        CompareResultsTab tab = new CompareResultsTab(parent, comparisonConfig, configName, sourceConnection, targetConnection, taskRunner);
        tab.init();
        return tab;
    }

    /**
     * Call order matters here. initLayout must create contentComposite and stackLayout before any
     * page is added to them. buildProgressPage must run before buildResultsPages, because the
     * latter sets the progress bar maximum and shows workingPage.
     */
    private CompareResultsTab(Composite parent, ComparisonConfig comparisonConfig, String configName, ServerConnection sourceConnection, ServerConnection targetConnection, TaskRunner taskRunner) {
        super(parent, 0);
        this.tabLevel = TabLevel.TOP_LEVEL_TAB;
        this.taskRunner = taskRunner;
        this.comparisonConfig = comparisonConfig.copy();
        this.configName = configName;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.initLayout();
        this.buildProgressPage();
        this.buildResultsPages();
    }

    /**
     * Constructor for the restore path: no connections are set and no comparison starts, so only
     * the restore message is shown until rebuildPages runs.
     */
    private CompareResultsTab(Composite parent, ComparisonConfig comparisonConfig, String configName, TaskRunner taskRunner) {
        super(parent, 0);
        this.tabLevel = TabLevel.TOP_LEVEL_TAB;
        this.taskRunner = taskRunner;
        this.comparisonConfig = comparisonConfig.copy();
        this.configName = configName;
        this.initLayout();
        this.buildRestoreMessage();
        this.refresh();
    }

    /**
     * Creates the stack-layout container that every page is parented to. Also registers a dispose
     * listener that cancels the current runner if the tab closes while the progress page is still
     * on top.
     */
    private void initLayout() {
        this.setLayout(GridLayoutBuilder.defaults().margins(8, 8, 5, 8).build());
        this.contentComposite = new Composite(this, 0);
        this.contentComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.stackLayout = new StackLayout();
        this.contentComposite.setLayout(this.stackLayout);
        this.addDisposeListener((e) -> {
            // Once showResults has put resultsFolder on top, closing the tab no longer cancels
            // anything.
            if (this.stackLayout.topControl == this.workingPage) {
                Logger.debug("Cancelling comparison");
                this.comparisonRunner.cancel();
            }

        });
    }

    /**
     * Constructor for session restore. The parent comes from the tab context, the configuration
     * from configFromState and the task runner from the main window. The connection lookup is
     * deferred through runDeferred, so both connection fields are still null when this constructor
     * returns.
     */
    CompareResultsTab(CompareResultsTabState settingsMap, TabContext tabContext) {
        this((Composite)tabContext.get("parent"), configFromState(settingsMap), (String)settingsMap.get("configName"), MainWindow.getInstance().getTaskRunner());
        this.runDeferred(() -> {
            this.sourceConnection = this.findConnection(settingsMap, "sourceConnectionId");
            this.targetConnection = this.findConnection(settingsMap, "targetConnectionId");
        });
        this.layout(true, true);
    }

    /**
     * Builds a column holding an info icon, the explanation text and the run-again button. Empty
     * filler labels that grab spare height sit above and below, keeping the content in the
     * vertical middle.
     */
    private void buildRestoreMessage() {
        Composite container = new Composite(this.contentComposite, 0);
        container.setLayout(GridLayoutBuilder.compact().build());
        container.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
        (new Label(container, 0)).setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
        Label infoIcon = new Label(container, 0);
        infoIcon.setImage(ColorPalette.get(IconKey.Info));
        GridDataFactory.fillDefaults().align(16777216, 16777216).grab(false, false).applyTo(infoIcon);
        Label label = new Label(container, 64);
        label.setLayoutData(GridDataBuilder.create().align(16777216, 16777216).grab(true, false).build());
        label.setAlignment(16777216);
        label.setText("Session restore did not save the results of the current comparison as the original data set may be too large or outdated. You may run this comparison again to display updated results.");
        label.pack();
        this.runAgainButton = new Button(container, 8);
        this.runAgainButton.setLayoutData(GridDataBuilder.createFixed().grab(true, false).align(16777216, 16777216).build());
        this.runAgainButton.setText("Run comparison again");
        this.runAgainButton.setEnabled(true);
        this.runAgainButton.addSelectionListener(new RunAgainListener(this));
        container.layout();
        // Shown at once; the filler label added after this line still belongs to the same
        // container.
        this.stackLayout.topControl = container;
        (new Label(container, 0)).setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
    }

    /**
     * Builds new pages and starts a new run only when the COMPARE_AND_SYNC feature is enabled for
     * this shell; otherwise it does nothing.
     */
    final void rebuildPages() {
        if (AppEnvironment.isFeatureEnabled(this.getShell(), AppFeature.COMPARE_AND_SYNC)) {
            this.buildProgressPage();
            this.buildResultsPages();
        }
    }

    /**
     * Lays out a two-column description of the run (servers, collections, filters, match and
     * compare fields), with count labels, status text, progress bar and Cancel button below. The
     * description fields stay empty until ComparisonProgressListener.onStart fills them.
     */
    private void buildProgressPage() {
        this.workingPage = new TabbedSections(this.contentComposite, true);
        Composite progressPage = new Composite(this.workingPage, 0);
        progressPage.setLayout(GridLayoutBuilder.compact().build());
        Composite infoFields = new Composite(progressPage, 0);
        infoFields.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        infoFields.setLayout(GridLayoutBuilder.columns().numColumns(2).equalWidth(false).build());
        (new Label(infoFields, 0)).setText("Source server:");
        this.sourceServerLabel = new Label(infoFields, 0);
        this.sourceServerLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Source collection:");
        this.sourceCollectionField = new StyledTextField(infoFields, 0);
        this.sourceCollectionField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Source filter query:");
        this.sourceFilterLabel = new Label(infoFields, 0);
        this.sourceFilterLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Target server:");
        this.targetServerLabel = new Label(infoFields, 0);
        this.targetServerLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Target collection:");
        this.targetCollectionField = new StyledTextField(infoFields, 0);
        this.targetCollectionField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Target filter query:");
        this.targetFilterLabel = new Label(infoFields, 0);
        this.targetFilterLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Match fields:");
        this.matchFieldsLabel = new Label(infoFields, 0);
        this.matchFieldsLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        (new Label(infoFields, 0)).setText("Compare fields:");
        this.compareFieldsLabel = new Label(infoFields, 0);
        this.compareFieldsLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Composite statusFields = new Composite(progressPage, 0);
        statusFields.setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(true, false).build());
        statusFields.setLayout(GridLayoutBuilder.compact().spacing(5, 5).build());
        this.sourceCountLabel = new Label(statusFields, 0);
        this.sourceCountLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 16777216).build());
        this.sourceCountLabel.setAlignment(16777216);
        this.targetCountLabel = new Label(statusFields, 0);
        this.targetCountLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 16777216).build());
        this.targetCountLabel.setAlignment(16777216);
        this.statusLabel = new Label(statusFields, 0);
        this.statusLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 16777216).build());
        this.statusLabel.setText("Comparing collections");
        this.statusLabel.setAlignment(16777216);
        // Only the minimum is set here; buildResultsPages sets the maximum, so it has to run
        // afterwards.
        this.progressBar = new ProgressBar(statusFields, 65792);
        this.progressBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        this.progressBar.setMinimum(0);
        this.cancelButton = new Button(statusFields, 8);
        this.cancelButton.setLayoutData(GridDataBuilder.create().grab(false, false).align(16777216, 16777216).build());
        this.cancelButton.setText("Cancel");
        this.cancelButton.addSelectionListener(new CancelListener(this));
        (new Composite(progressPage, 0)).setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.workingPage.addPage("Working", progressPage);
        this.refresh();
    }

    /**
     * Creates the three result sections, then wires and starts the comparison: it creates the
     * runner and listener, shows workingPage, and submits the run to the executor.
     */
    private void buildResultsPages() {
        this.resultsFolder = new TabbedSections(this.contentComposite, false);
        this.resultsFolder.addPage("Overview", this.buildOverviewTab(this.resultsFolder));
        this.resultsFolder.addPage("Differences", this.buildDifferencesTab(this.resultsFolder));
        this.resultsFolder.addPage("Multiple Matches (n:m)", this.buildMultipleMatchesTab(this.resultsFolder));
        if (Platform.isWindows()) {
            this.overviewComposite.setBackground(Display.getDefault().getSystemColor(22));
            this.multipleMatchesView.setBackground(Display.getDefault().getSystemColor(22));
            this.differencesView.setBackground(Display.getDefault().getSystemColor(22));
        }

        this.resultsFolder.addSelectionListener(new ResultsFolderListener(this));
        this.resultsFolder.layout();
        // progress bar resolution, shared with the progress listener
        int scaleSteps = 1024 * 5;
        // Must equal the 5120 that ComparisonProgressListener scales by, so that sourceCount equal
        // to targetCount fills the bar exactly.
        this.progressBar.setMaximum(scaleSteps);
        // A new runner is made on each build, so the dispose listener cancels whichever runner was
        // built last.
        this.comparisonRunner = new ComparisonRunnerImpl(this.getShell());
        this.comparisonRunner.addListener(new ComparisonProgressListener(this));
        this.stackLayout.topControl = this.workingPage;
        this.layout(true, true);
        // Runs on the executor and needs both connections to be set, because their clients are
        // passed to start. It touches no widgets itself; showResults moves back to the UI thread.
        this.taskRunner.getExecutor().execute(() -> {
            ComparisonStats stats = this.comparisonRunner.start(this.comparisonConfig, this.sourceConnection.getClient(), this.targetConnection.getClient());
            this.comparison = new ComparisonJob(stats);
            this.comparison.run();
            this.showResults(this.comparison);
        });
        // Listener updates arrive through asyncExec, so they are applied after this method returns
        // and replace this text.
        this.statusLabel.setText("Waiting to run...");
        this.workingPage.setSelection(0);
        this.refresh();
    }

    /**
     * Builds a property/value table with column widths weighted 1:2 by TableColumnLayout.
     * showResults supplies its rows as a list of DetailRow objects through ArrayContentProvider.
     * The value column uses a styled label provider, so StyledString values such as the formatted
     * database names keep their styling.
     */
    private Composite buildOverviewTab(Composite tabFolder) {
        this.overviewComposite = new Composite(tabFolder, 0);
        this.overviewTable = (Table)TextFactory.tables.createTable(this.overviewComposite);
        this.overviewTable.addFocusListener(new ColorSelectionListener(this));
        TableColumn propertyColumn = new TableColumn(this.overviewTable, 0);
        propertyColumn.setText("Property");
        TableColumn valueColumn = new TableColumn(this.overviewTable, 0);
        valueColumn.setText("Value");
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(propertyColumn, new ColumnWeightData(1));
        layout.setColumnData(valueColumn, new ColumnWeightData(2));
        this.overviewComposite.setLayout(layout);
        this.overviewViewer = new TableViewer(this.overviewTable);
        TableViewerColumn propertyViewerColumn = new TableViewerColumn(this.overviewViewer, propertyColumn);
        propertyViewerColumn.setLabelProvider(new CustomColorListener(this));
        TableViewerColumn valueViewerColumn = new TableViewerColumn(this.overviewViewer, valueColumn);
        valueViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new ValueLabelProvider(this)));
        this.overviewViewer.setContentProvider(ArrayContentProvider.getInstance());
        return this.overviewComposite;
    }

    private Composite buildDifferencesTab(Composite tabFolder) {
        // The connections are read at build time; on a restored tab that means their values at the
        // moment rebuildPages runs.
        this.differencesView = new ComparisonDocsView(this, tabFolder, DocsViewMode.DEFAULT, true, true);
        this.differencesView.setSourceConnection(this.sourceConnection);
        this.differencesView.setTargetConnection(this.targetConnection);
        this.differencesView.setPage(0);
        return this.differencesView;
    }

    private Composite buildMultipleMatchesTab(Composite tabFolder) {
        this.multipleMatchesView = new EditorSupportBase(this, this.sourceConnection, this.targetConnection, tabFolder, this);
        return this.multipleMatchesView;
    }

    /**
     * Disposes differencesView before the superclass dispose. The null check covers restored tabs
     * whose result pages were never built.
     */
    @Override
    public void dispose() {
        Logger.debug("disposing comparison result tab");
        if (this.differencesView != null) {
            this.differencesView.dispose();
        }

        super.dispose();
    }

    /**
     * Called from the executor thread. Disposal is checked both before and inside asyncExec,
     * because the tab can close while the runnable waits in the queue. It builds the overview rows
     * in display order, using empty DetailRows as spacers, then feeds the result views and puts
     * resultsFolder on top.
     */
    private void showResults(ComparisonJob comparison) {
        if (!this.isDisposed()) {
            this.getDisplay().asyncExec(() -> {
                if (!this.isDisposed()) {
                    ComparisonStats stats = comparison.getStats();
                    List<DetailRow> rows = new ArrayList<>();
                    rows.add(new DetailRow("Comparison started", TimeFormats.getDateTimeFormat().format(stats.getStartTime().atZone(ZoneOffset.systemDefault()))));
                    // The end time is set by ComparisonProgressListener.onFinished. If it is null,
                    // the finish and duration rows are left out; otherwise isComplete picks the
                    // label, so a cancelled run shows "Comparison cancelled at".
                    if (stats.getEndTime() != null) {
                        rows.add(new DetailRow(stats.isComplete() ? "Comparison finished" : "Comparison cancelled at", TimeFormats.getDateTimeFormat().format(stats.getEndTime().atZone(ZoneOffset.systemDefault()))));
                        rows.add(new DetailRow("Duration", DurationFormats.format(Duration.between(stats.getStartTime(), stats.getEndTime()))));
                    }

                    rows.add(new DetailRow("# Source documents analyzed", "" + stats.getSourceCount()));
                    rows.add(new DetailRow("# Target documents analyzed", "" + stats.getTargetCount()));
                    rows.add(new DetailRow("", ""));
                    rows.add(new DetailRow("# Identical documents", "" + stats.getIdenticalCount()));
                    rows.add(new DetailRow("# Differing documents", "" + comparison.getDifferences().size()));
                    rows.add(new DetailRow("# Documents with no target match", "" + comparison.getNoTargetMatch().size()));
                    // The first element of the pair fills the source-side multiple-match row and
                    // the second fills the target-side row; both are turned into text by string
                    // concatenation.
                    Pair matches = KeyGroup.countConflicts(stats.getUnmatched());
                    rows.add(new DetailRow("# Source documents with multiple target matches", "" + matches.getFirst()));
                    rows.add(new DetailRow("# Source documents with missing match fields", "" + stats.getSourceMissingMatchFieldsCount()));
                    rows.add(new DetailRow("# Documents with no source match", "" + comparison.getNoSourceMatch().size()));
                    rows.add(new DetailRow("# Target documents with multiple source matches", "" + matches.getSecond()));
                    rows.add(new DetailRow("# Target documents with missing match fields", "" + stats.getTargetMissingMatchFieldsCount()));
                    rows.add(new DetailRow("", ""));
                    ComparisonConfig config = stats.getContext();
                    CollectionConfig sourceConfig = config.getSourceConfig();
                    CollectionConfig targetConfig = config.getTargetConfig();
                    StyledString sourceDb = ServerConnection.formatDatabase(this.sourceConnection, stats.getContext().getSourceConfig().getDatabaseName());
                    StyledString sourceCollection = ServerConnection.formatCollection(this.sourceConnection, stats.getContext().getSourceConfig().getDatabaseName(), stats.getContext().getSourceConfig().getCollectionName());
                    rows.add(new DetailRow("Source connection", this.sourceConnection.getServer().getName()));
                    rows.add(new DetailRow("Source server", this.sourceConnection.getServer().toShortString()));
                    rows.add(new DetailRow("Source database", sourceDb));
                    rows.add(new DetailRow("Source collection", sourceCollection));
                    // Newlines and carriage returns are dropped and tabs become spaces, so a
                    // multi-line query fits in one cell. For example, "{\n\t\"a\": 1\n}" becomes
                    // "{ \"a\": 1}".
                    rows.add(new DetailRow("Source filter query", stats.getContext().getSourceConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
                    rows.add(new DetailRow("Source projection", stats.getContext().getSourceConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));
                    StyledString targetDb = ServerConnection.formatDatabase(this.targetConnection, stats.getContext().getTargetConfig().getDatabaseName());
                    StyledString targetCollection = ServerConnection.formatCollection(this.targetConnection, stats.getContext().getTargetConfig().getDatabaseName(), stats.getContext().getTargetConfig().getCollectionName());
                    rows.add(new DetailRow("", ""));
                    rows.add(new DetailRow("Target connection", this.targetConnection.getServer().getName()));
                    rows.add(new DetailRow("Target server", this.targetConnection.getServer().toShortString()));
                    rows.add(new DetailRow("Target database", targetDb));
                    rows.add(new DetailRow("Target collection", targetCollection));
                    rows.add(new DetailRow("Target filter query", stats.getContext().getTargetConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
                    rows.add(new DetailRow("Target Projection", stats.getContext().getTargetConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));
                    rows.add(new DetailRow("", ""));
                    rows.add(new DetailRow("Match fields", config.getMatchFieldsText()));
                    rows.add(new DetailRow("Compare fields", config.getComparisonFieldsText()));
                    this.differencesView.setCollections(sourceConfig, targetConfig);
                    this.differencesView.setConfig(config);
                    this.differencesView.setDocPairs(stats.getDocPairs());
                    this.overviewViewer.setInput(rows);
                    this.differencesView.setSelectedKeys(comparison.getSelectedKeys());
                    this.differencesView.setPage(0);
                    this.multipleMatchesView.setUnmatched(stats.getUnmatched());
                    // From this point workingPage is no longer on top, so the dispose listener
                    // will not cancel the runner.
                    this.stackLayout.topControl = this.resultsFolder;
                    // A handler is added on every call. On event type 11 it refreshes the
                    // differences view unless DisplayDpi reports the view as scaled, the same
                    // check made after the layout below.
                    this.addListener(11, (event) -> {
                        if (!DisplayDpi.isScaled(this.differencesView)) {
                            this.differencesView.refresh();
                        }

                    });
                    // On Linux the folder is packed and redrawn, and a second recursive layout is
                    // queued with asyncExec so it runs after the current runnable ends. Other
                    // platforms do a single recursive layout.
                    if (Platform.isLinux()) {
                        this.resultsFolder.pack();
                        this.resultsFolder.getParent().redraw();
                        this.resultsFolder.getDisplay().asyncExec(() -> {
                            this.resultsFolder.getParent().layout(true, true);
                        });
                    } else {
                        this.layout(true, true);
                    }

                    if (!DisplayDpi.isScaled(this.differencesView)) {
                        this.differencesView.refresh();
                    }

                }
            });
        }
    }

    public ServerConnection getSourceConnection() {
        return this.sourceConnection;
    }

    public ServerConnection getTargetConnection() {
        return this.targetConnection;
    }

    public ComparisonConfig getComparisonConfig() {
        return this.comparisonConfig;
    }

    @Override
    public void resetTabLevel() {
        this.tabLevel = TabLevel.TOP_LEVEL_TAB;
    }

    /**
     * Returns false when the tab is disposed or at top level, leaving the traversal to the caller.
     * Otherwise it returns true and consumes the traversal, but moves the results folder to its
     * next section only at RESULTS_TAB.
     */
    @Override
    public boolean traverseNextPage() {
        if (this.isDisposed()) {
            return false;
        } else if (this.tabLevel == TabLevel.TOP_LEVEL_TAB) {
            return false;
        } else {
            if (this.tabLevel == TabLevel.RESULTS_TAB) {
                this.resultsFolder.traverse(512);
            }

            return true;
        }
    }

    /**
     * Same rules as traverseNextPage, but moves to the previous section.
     */
    @Override
    public boolean traversePreviousPage() {
        if (this.isDisposed()) {
            return false;
        } else if (this.tabLevel == TabLevel.TOP_LEVEL_TAB) {
            return false;
        } else {
            if (this.tabLevel == TabLevel.RESULTS_TAB) {
                this.resultsFolder.traverse(256);
            }

            return true;
        }
    }

    /**
     * Chooses the decoding by the saved state version. Version 1 holds the ComparisonConfig object
     * itself. Version 2 holds a map that is parsed leniently together with both connection ids,
     * which must be present because UUID.fromString rejects null. Version 3 holds a map parsed by
     * fromMap. Any other version throws IllegalArgumentException, which propagates out of the
     * restore constructor.
     */
    private static ComparisonConfig configFromState(CompareResultsTabState settingsMap) {
        if (settingsMap.getVersion() == 1) {
            Object obj = settingsMap.get("comparisionConfigData");
            return (ComparisonConfig)obj;
        } else if (settingsMap.getVersion() == 2) {
            Map map = (Map)settingsMap.get("comparisonConfigData");
            ComparisonConfig config = ComparisonConfig.fromMapLenient(map, UUID.fromString((String)settingsMap.get("sourceConnectionId")), UUID.fromString((String)settingsMap.get("targetConnectionId")));
            return config;
        } else if (settingsMap.getVersion() == 3) {
            Map map = (Map)settingsMap.get("comparisonConfigData");
            return ComparisonConfig.fromMap(map);
        } else {
            throw new IllegalArgumentException("State version " + settingsMap.getVersion() + " is not supported.");
        }
    }

    /**
     * Writes configName and the config map only when they are not null, then the base-class state
     * through writeState, then the connection ids. The map layout matches the version 3 branch of
     * configFromState, the version that CompareResultsTabState reports.
     */
    public final CompareResultsTabState toState() {
        CompareResultsTabState settingsMap = new CompareResultsTabState();
        if (this.configName != null) {
            settingsMap.put("configName", this.configName);
        }

        if (this.comparisonConfig != null) {
            settingsMap.put("comparisonConfigData", this.comparisonConfig.toMap());
        }

        this.writeState(settingsMap);
        this.saveConnectionIds(settingsMap);
        return settingsMap;
    }

    /**
     * A null connection leaves its key out of the map.
     */
    private void saveConnectionIds(SettingsMap settingsMap) {
        if (this.sourceConnection != null) {
            settingsMap.put("sourceConnectionId", this.sourceConnection.getId().toString());
        }

        if (this.targetConnection != null) {
            settingsMap.put("targetConnectionId", this.targetConnection.getId().toString());
        }

    }

    /**
     * Looks the id up through the main window's connection manager. On a miss it calls
     * reportMissingConnection and returns null, so the matching field stays null. The key must
     * hold a valid UUID string, or UUID.fromString throws.
     */
    private ServerConnection findConnection(SettingsMap settingsMap, String key) {
        UUID connectionId = UUID.fromString((String)settingsMap.get(key));
        ServerConnection connection = MainWindow.getInstance().getConnectionManager().getConnection(connectionId, false);
        if (connection != null) {
            return connection;
        } else {
            this.reportMissingConnection();
            return null;
        }
    }

    /**
     * Delegates to toState, so the session saver gets the same map that configFromState reads
     * back.
     */
    @Override
    public SettingsMap getState() {
        return toState();
    }
}
