package t3.eldanex.gui.results;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import utils.docsview.AbstractDocumentResultsView;
import utils.docsview.ResultsView;
import t3.utils.events.AppEvent;
import t3.utils.fields.config.DocumentFieldLevelConfig;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.settings.AppSettings;
import t3.utils.settings.view.SettingsViewType;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.tabfolder.support.DockTabItem;

/**
 * Shows either a prompt to run the query, details of the executing query or the
 * query results. It can also show a toolbar for switching the mode that the results
 *  panel is displayed in.
 *
 */
public class OutputPanel extends Composite {

    /**
     * The current state of the widget
     */
    private PanelState state = PanelState.Empty;

    /**
     * True if the results are out of date.
     */
    protected boolean outOfDate;

    /**
     * The SWT style that describes the current layout of the panel.
     */
    protected int mode;

    /**
     * Called when the user wants to run the stage.
     */
    protected Runnable onRunClick;

    /**
     * Called when the user wants to stop the stage.
     */
    protected Runnable onStopClick;

    /**
     * The stage controller this widget is connected to.
     */
    protected StageController controller;

    /**
     * The stage this widget is connected to.
     */
    protected DataItemNode stage;

    /**
     * The limit on the number of rows to show.
     */
    protected int rowLimit;

    /**
     * The cached view type, or null for no cached view type.
     */
    protected SettingsViewType cachedSource;

    // Top panel

    /**
     * The panel that holds the controls included in the header.
     */
    protected Composite headerPanel;

    /**
     * The label that indicates the name of the output.
     */
    protected Label titleLabel;

    /**
     * The label that shows the warning icon when needed.
     */
    protected Label warningIcon;

    /**
     * The label showing the staleness of the result set.
     */
    protected Label statusLabel;

    /**
     * The pane showing the content.
     */
    protected Composite contentPane;

    /**
     * The default foreground colour for the title label.
     */
    protected Color defaultForeground;

    /**
     * The tool item used to change the layout mode.
     */
    protected ToolItem historyItem;

    /**
     * The tool bar used to change the layout.
     */
    protected ToolBar toolBar;

    /**
     * The time when the execution started.
     */
    protected LocalDateTime startedAt;

    private DockTabItem sessionContext;

    public OutputPanel(final Composite parent, final StageController newController, final DataItemNode newStage, final int mode, final Runnable onRun, final Runnable onStop, DockTabItem sessionContext) {
        super(parent, SWT.NONE);
        controller = newController;
        stage = newStage;
        onRunClick = onRun;
        onStopClick = onStop;
        this.mode = mode;
        this.sessionContext = sessionContext;

        buildUi();
    }

    /**
     * Makes sure the layout has been applied.
     */
    protected void applyLayout() {
        setLayout(GridLayoutBuilder.fillDefaults().build());
    }

    /**
     * Builds the UI.
     */
    protected void buildUi() {
        applyLayout();

        headerPanel = new Composite(this, SWT.NONE);
        headerPanel.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.TOP)
            .grab(true, false)
            .build());
        headerPanel.setLayout(GridLayoutBuilder.swtDefaults()
            .margins(5, 5, 5, 6)
            .spacing(0, 0)
            .columns(mode == SWT.NONE ? 3 : 4)
            .build());

        headerPanel.addPaintListener(event -> DisplayDpi.drawBorders(event.gc, headerPanel, false, true, false, false));

        titleLabel = new Label(headerPanel, SWT.NONE);
        titleLabel.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .build());
        // Captured before any theming so setEnabled(true) can restore it when theming is off.
        defaultForeground = titleLabel.getForeground();

        warningIcon = new Label(headerPanel, SWT.NONE);
        warningIcon.setLayoutData(GridDataBuilder.create()
            .align(SWT.CENTER, SWT.CENTER)
            .grab(false, false)
            .build());
        warningIcon.setImage(ColorPalette.getImage(IconKey.Warning));
        warningIcon.setAlignment(SWT.CENTER);
        // Hidden until setLiveState marks the results stale; the label still takes its column, so
        // the layout does not shift.
        warningIcon.setVisible(false);

        statusLabel = new Label(headerPanel, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .build());
        statusLabel.setAlignment(SWT.CENTER);

        if (mode != SWT.NONE) {
            // Only created when a layout mode is given; toolBar and historyItem stay null
            // otherwise, and every use checks for that.
            toolBar = (ToolBar)TextFactory.INSTANCE.create(headerPanel);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
            historyItem = new ToolItem(toolBar, SWT.PUSH);
            historyItem.setImage(modeIcon());
            historyItem.addSelectionListener(new ModeSelectionListener(this));
        }

        // The header colours are repainted on a later event-loop pass as well as now, so the
        // colour is applied again after construction has finished.
        Display.getDefault().asyncExec(() -> {
            paintBackground(getDefaultColor());
        });

        // The blank prompt must exist before setLiveState, which reads contentPane; showBlankPanel
        // also clears outOfDate, so setLiveState(true) then returns early.
        showBlankPanel(controller.getConnection());
        setLiveState(true);

    }

    /**
     * Gets the image for the mode.
     *
     * @return The image to display for the current mode in the history icon toolbar.
     */
    private Image modeIcon() {
        switch (mode) {
            case SWT.RIGHT: return ColorPalette.getImage(IconKey.ExpandRight);
            case SWT.LEFT: return ColorPalette.getImage(IconKey.CollapseLeft);
            case SWT.DOWN: return ColorPalette.getImage(IconKey.ExpandDown);
            case SWT.UP: return ColorPalette.getImage(IconKey.CollapseUp);
        }

        // SWT.NONE and any other value give no image.
        return null;
    }

    /**
     * Sets the mode the panel is being displayed within.
     *
     * @param modeId The mode. This can be either SWT.NONE or a layout mode (SWT.UP, SWT.DOWN, SWT.RIGHT, SWT.LEFT).
     */
    public void setMode(final int modeId) {
        // Changing to or from SWT.NONE does not add or remove the toolbar or change the header's
        // column count; only the icon is updated.
        mode = modeId;

        if (historyItem != null) {
            historyItem.setImage(modeIcon());
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (!enabled) {
            titleLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
        } else {
            if (ThemeSettings.INSTANCE.isThemingEnabled()) {
                titleLabel.setForeground(Theme.getColor("text"));
            } else {
                titleLabel.setForeground(defaultForeground);
            }
        }

        // Assumes contentPane exists, which buildUi ensures by showing the blank panel during
        // construction.
        contentPane.setEnabled(enabled);
    }

    /**
     * Shows a prompt to the user to run the output. This blank panel is displayed
     *  while no results are shown.
     *
     * @param connection The connection to the server the results will be from when run.
     */
    public void showBlankPanel(final ServerConnection connection) {
        if (isDisposed()) {
            return;
        }

        state = PanelState.Empty;
        outOfDate = false;
        // Saves page size and view type before the old pane is disposed, so a later showResults
        // can reuse them.
        saveContentState();

        // Only one content pane is kept; the old one is disposed before the replacement is created
        // in this composite.
        if (!DisplayDpi.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        final RunPromptPanel newPrompt = new RunPromptPanel(this, onRunClick);
        newPrompt.setMessage(getPlaceholderText());
        newPrompt.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());

        contentPane = newPrompt;
        layout(true, true);

        controller.updateActions();
    }

    /**
     * Shows the panel that is being displayed while a stage is executing.
     *
     * @param connection The connection that the query is executing on.
     * @param onstop The handler called to try and stop the stage.
     */
    public void showExecuting(final ServerConnection connection, final Runnable onstop) {
        if (!DisplayDpi.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        // Unlike showBlankPanel, this has no isDisposed check and does not reset outOfDate, so the
        // stale marking survives while executing.
        state = PanelState.ExecutionPlaceholder;
        saveContentState();

        final ExecutingPanel executing = new ExecutingPanel(this, onstop);
        contentPane = executing;
        contentPane.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());

        // Stored so showResults can record the same start time in its timings.
        startedAt = LocalDateTime.now();
        executing.setStartTime(startedAt);
        layout(true, true);

        controller.updateActions();
    }

    /**
     * Only document result views carry a page size and view type; for other panes the earlier
     * values are kept.
     */
    private void saveContentState() {
        if (contentPane instanceof AbstractDocumentResultsView) {
            final AbstractDocumentResultsView docsView = (AbstractDocumentResultsView)contentPane;
            rowLimit = docsView.getPageSize();
            cachedSource = docsView.getCurrentViewType();
        }
    }

    /**
     * Gets the document content if displaying the document result set.
     *
     * @return The documents view if a documents query is displayed.
     */
    AbstractDocumentResultsView getDocsContent() {
        if (contentPane instanceof AbstractDocumentResultsView) {
            return (AbstractDocumentResultsView)contentPane;
        }

        return null;
    }

    /**
     * Switches between a live and non-live state. This has an impact on the text in the
     *  header informing the user that the results are stale.
     *
     * @param isLive If true, the panel will be in a not stale state.
     */
    protected void setLiveState(final boolean isLive) {
        // outOfDate is the opposite of live, so differing values mean the requested state is
        // already current.
        if (isLive != outOfDate) {
            return;
        }

        if (isLive) {
            paintBackground(getDefaultColor());
            warningIcon.setVisible(false);
            statusLabel.setText("");
            contentPane.setBackground(getDefaultBackground());

        } else if (state != PanelState.Empty) {
            paintBackground(getOutOfDateBackground());
            warningIcon.setVisible(true);
            statusLabel.setText(getOutOfDateMessage());
            contentPane.setBackground(getOutOfDateBackground());
        }

        outOfDate = !isLive;
        // Lays out from the parent so a changed status text width is taken into account.
        headerPanel.getParent().layout(true, true);
    }

    /**
     * Sets the background colour of all widgets in the header.
     *
     * @param color The background colour to paint with.
     */
    void paintBackground(final Color color) {
        if (isDisposed()) {
            return;
        }
        headerPanel.setBackground(color);
        titleLabel.setBackground(color);
        statusLabel.setBackground(color);
        warningIcon.setBackground(color);

        if (toolBar != null) {
            toolBar.setBackground(color);
        }
    }

    /**
     * Shows the content of a query result set.
     *
     * @param connectedTo The server this query was executed on.
     * @param data        The data the results view will be displaying.
     * @param runTime     The amount of time it took the query to run.
     * @param queryStats The statistics from this query.
     * @param config      The DocumentFieldLevelConfig to use.
     */
    public void showResults(final ServerConnection connectedTo, final MongoCursor data,
                            final Duration runTime, final DocumentFieldLevelConfig queryStats,
                            final DocumentFieldLevelConfig config) {
        if (isDisposed()) {
            return;
        }

        SettingsViewType querySource = AppSettings.getInstance().getDefaultViewType();
        // Precedence, lowest first: connection or app page size and default view type, then values
        // saved from an earlier documents view, then the values of the ResultsView currently
        // shown.
        int rowLimit = connectedTo != null ? connectedTo.getSettings().getPageSize() : AppSettings.getInstance().getPageSize();

        // Zero means nothing has been saved yet; saveContentState sets it from a documents view.
        if (this.rowLimit > 0) {
            rowLimit = this.rowLimit;
        }

        if (cachedSource != null) {
            querySource = cachedSource;
        }

        if (contentPane instanceof ResultsView) {
            final ResultsView content = (ResultsView)contentPane;
            querySource = content.getCurrentViewType();
            rowLimit = content.getPageSize();
        }

        if (!DisplayDpi.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        state = PanelState.Results;
        final ResultsPanel views = new PipelineResultsPanel(
            this, this, queryStats, config, data, MainWindow.getInstance().getViewContext(),
            controller, onRunClick, querySource, rowLimit);

        views.setRunTime(runTime);
        // startedAt is null if showExecuting was never called for this panel.
        views.getTimings().setStart(startedAt);
        views.getTimings().setEnd(LocalDateTime.now());
        // A null cursor is accepted and shown as a result with no rows.
        views.setHasResults(data != null);
        views.setTitle("Output");
        views.setConnection(connectedTo);
        views.setTarget(controller.getTarget());
        views.setTabItem(sessionContext);

        contentPane = views;
        this.contentPane.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
        layout(true, true);
        // Reapplies the stale colours to the new pane, since the guard in setLiveState returns
        // early when the state is unchanged... here !outOfDate equals !outOfDate, so this call
        // always returns without repainting.
        setLiveState(!outOfDate);
        controller.updateActions();
    }

    /**
     * Gets the UI state.
     *
     * @return The state of the widget.
     */
    public PanelState getState() {
        return state;
    }

    /**
     * Refreshes the UI state.
     */
    protected void refresh() {
        controller.updateActions();
    }

    protected void handleEvent(final AppEvent event) {

    }

    /**
     * Sets the display title.
     *
     * @param title The new display title.
     */
    protected void setTitle(final String title) {
        titleLabel.setText(title);
    }

    /**
     * Gets the text to display when no result set is loaded.
     *
     * @return The text to display in the "Prompt to run" mode.
     */
    protected String getPlaceholderText() {
        return "";
    }

    /**
     * Gets the current stage identifier, or "Pipeline output" if not currently
     *  linked to a stage.
     *
     * @return The current stage identifier label.
     */
    protected String getOutputTitle() {
        final DataItemNode stageNode = getCurrentStage();

        if (stageNode == null) {
            return "Pipeline output";
        }

        return  "Stage " + stageNode.stageIndex + " output";
    }

    /**
     * Gets the default background colour.
     *
     * @return The colour to match the widget background.
     */
    protected Color getDefaultBackground() {
        return getDefaultColor();
    }

    /**
     * Gets the default background colour.
     *
     * @return The default background colour.
     */
    protected static Color getDefaultColor() {
        return ThemeUtils.getBackground();
    }

    /**
     * Gets the background colour for use when the output is no longer valid.
     *
     * @return The colour to display when the results are out of date.
     */
    protected Color getOutOfDateBackground() {
        // Falls back to a fixed pale colour when the theme has no out-of-date-background entry.
        return Theme.getColorOrDefault("out-of-date-background", ThemeColors.rgb(242, 229, 189));
    }

    /**
     * Gets the message to display when the result set is invalid.
     *
     * @return The message to display when the results are out of date.
     */
    protected String getOutOfDateMessage() {
        return "Results may be out of date - please refresh to update.";
    }

    /**
     * Gets the stage node being displayed on.
     *
     * @return The current stage.
     */
    protected DataItemNode getCurrentStage() {
        // Always null here, so getOutputTitle gives "Pipeline output".
        return null;
    }
}
