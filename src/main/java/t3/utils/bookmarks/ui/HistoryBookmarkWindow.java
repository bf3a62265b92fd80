package t3.utils.bookmarks.ui;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.store.QueryStore;
import app.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;

/**
 * Dialog with a bookmark tab and, only when onHistoryAction is set, a history tab in front of it.
 * Load and Close do not close it by default; buttonPressed decides what they do.
 */
public class HistoryBookmarkWindow extends BaseDialog {

    /**
     * The kind of query this window manages; supplies
     * the window and tab titles.
     */
    private final BookmarkTab query;

    /**
     * Current mode: BOOKMARK or HISTORY.
     */
    private ManagerMode currentMode;

    /**
     * The query history tab.
     */
    private HistoryTab historyTab;

    /**
     * The bookmark tab.
     */
    private HistoryTabPresenter bookmarkTab;

    /**
     * Handed to the history tab.
     */
    private final QueryStore pageSource;

    /**
     * Handed to the bookmark tab.
     */
    private final QueryStore collection;

    /**
     * Callback shared by both tabs. This
     * callback is never null.
     */
    BiConsumer onOpen;

    /**
     * Second callback shared by both tabs;
     * may be null.
     */
    BiConsumer onEdit;

    /**
     * History tab callback; the history tab
     * is only shown when this is set.
     */
    BiConsumer onHistoryAction;

    /**
     * Optional setting handed to the history tab.
     */
    private final Optional historyFilter;

    private QueryStore dataManager;

    /**
     * Constructor.
     *
     * @param shell           the parent shell
     * @param query           the kind of query managed
     * @param currentMode     the tab to display first
     * @param historyFilter   handed to the history tab
     * @param pageSource      handed to the history tab
     * @param collection      handed to the bookmark tab
     * @param onOpen          callback shared by both tabs, never null
     * @param onEdit          callback shared by both tabs
     * @param onHistoryAction history tab callback; without it there is no history tab
     */
    public HistoryBookmarkWindow(final Shell shell,
                                 final BookmarkTab query,
                                 final ManagerMode currentMode,
                                 final Optional historyFilter,
                                 final QueryStore pageSource,
                                 final QueryStore collection,
                                 final BiConsumer onOpen,
                                 final BiConsumer onEdit,
                                 final BiConsumer onHistoryAction) {
        super(shell, "HistoryBookmarkManagerWindow_", true);
        // query, currentMode, onOpen, pageSource and collection fail fast with
        // NullPointerException. historyFilter, onEdit and onHistoryAction may be null.
        this.query = Objects.requireNonNull(query);
        this.currentMode = Objects.requireNonNull(currentMode);
        this.historyFilter = historyFilter;
        this.onOpen = Objects.requireNonNull(onOpen);
        this.onEdit = onEdit;
        this.onHistoryAction = onHistoryAction;
        this.pageSource = Objects.requireNonNull(pageSource);
        this.collection = Objects.requireNonNull(collection);
        // Width 650 and height 600, before any content is created.
        this.setSize(650, 600);
        this.setTitle(query.getManagerTabTitle());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(
                GridLayoutBuilder.newLayout()
                        .margins(10, 10)
                        .spacing(10, 10)
                        .build());
        composite.setLayoutData(
                GridDataBuilder.fillGridData()
                        .grab(true, true)
                        .build());
        final TabbedSections tabContainer = new TabbedSections(composite, true);
        tabContainer.setLayoutData(
                GridDataBuilder.gridData()
                        .align(SWT.FILL, SWT.FILL)
                        .grab(true, true)
                        .build());
        // Created first because the history tab receives it as a constructor argument.
        this.bookmarkTab = new HistoryTabPresenter(
                this, this.query, this.collection, onOpen, onEdit);
        // Without a history callback there is no history tab, and historyTab stays null for the
        // life of the dialog.
        if (this.onHistoryAction != null) {
            this.historyTab = new HistoryTab(
                    this,
                    this.query,
                    this.pageSource,
                    this.onOpen,
                    this.onEdit,
                    this.onHistoryAction,
                    bookmarkTab,
                    historyFilter);
            tabContainer.addTab(
                    ManagerMode.HISTORY.getTabTitle(this.query), this.historyTab.createTabContent(tabContainer));
        }
        // Added after the history tab, so it sits at index 1 when both tabs exist.
        tabContainer.addTab(
                ManagerMode.BOOKMARK.getTabTitle(this.query), this.bookmarkTab.createTabContent(tabContainer));
        tabContainer.addSelectionListener(new SelectionForwarder(this));
        final ManagerTab tab;
        // Index 1 is the bookmark tab only because the history tab was added first.
        if (ManagerMode.BOOKMARK.equals(currentMode)) {
            tabContainer.setSelection(1);
            tab = bookmarkTab;
        } else if (this.historyTab != null) {
            tab = this.historyTab;
        } else {
            this.currentMode = ManagerMode.BOOKMARK;
            tab = bookmarkTab;
        }
        // Only the tab of the starting mode is refreshed, and only through DisplayDpi.asyncExec
        // rather than inline.
        DisplayDpi.asyncExec(() -> tab.refresh());
        return composite;
    }


    /**
     * Tracks the newly selected tab and refreshes the tabs.
     *
     * @param event the event describing the tab selection
     */
    final void onTabSelected(final SelectionEvent event) {
        // A null event, a non-CTabItem item or a blank title leaves currentMode unchanged.
        if (event == null) return;
        if (!(event.item instanceof CTabItem)) return;
        CTabItem item = (CTabItem) event.item;
        String current = item.getText();
        if (StringUtils.isBlank(current)) return;
        // The mode is found by comparing tab titles. getTabTitle must return the same text that
        // was given to addTab, and distinct text per mode. If nothing matches, the mode is kept.
        for (ManagerMode mode : ManagerMode.values()) {
            String instance = mode.getTabTitle(this.query);
            if (instance.equals(current)) {
                this.currentMode = mode;
                break;
            }
        }
        // Relays out the whole shell, marking every descendant as changed.
        item.getControl().getShell().layout(true, true);
        // Both existing tabs are refreshed on every switch, not just the one now selected.
        if (this.historyTab != null) {
            this.historyTab.refresh();
        }
        this.bookmarkTab.refresh();
    }

    /**
     * Adds a spacer and the Load and Close buttons,
     * in an order that depends on the platform.
     */
    protected void createButtonsForButtonBar(final Composite parent) {
        parent.setLayoutData(
                GridDataBuilder.gridData()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .build());
        // The spacer grabs the free width and pushes the buttons to the right. JFace's
        // createButton adds a column per button, so the spacer needs its own extra column.
        final Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(
                GridDataBuilder.gridData()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false).build());
        GridLayout layout = ((GridLayout) parent.getLayout());
        layout.numColumns++;
        // Unequal widths let the spacer be wider than the buttons.
        layout.makeColumnsEqualWidth = false;
        // Windows puts Load first, other platforms put Close first. Load is the default button on
        // both.
        if (Platform.isWindows()) {
            this.createButton(parent, IDialogConstants.OK_ID, "&Load", true);
            this.createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
        } else {
            this.createButton(parent, IDialogConstants.CANCEL_ID, "&Close", false);
            this.createButton(parent, IDialogConstants.OK_ID, "&Load", true);
        }
    }

    /**
     * Handles button actions.
     *
     * @param buttonId the ID of the Button
     */
    @Override
    protected void buttonPressed(final int buttonId) {
        // Load never closes the dialog; only Close does. Unknown ids are logged and ignored.
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                loadSelected();
                break;
            case IDialogConstants.CANCEL_ID:
                onCloseButton();
                break;
            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
                break;
        }
    }

    /**
     * Ask the active tab to load the selected item.
     */
    private void loadSelected() {
        // Load goes to the tab matching currentMode. History is used only if that tab exists.
        if (historyTab != null &&
                ManagerMode.HISTORY.equals(currentMode)) {
            historyTab.performLoad();
        } else if (ManagerMode.BOOKMARK.equals(currentMode)) {
            this.bookmarkTab.performLoad();
        }
    }

    /**
     * Handler of the Close button.
     */
    private void onCloseButton() {
        closeWindow();
    }

    /**
     * Closes the dialog through the default display.
     */
    public void closeWindow() {
        // The close is handed to DisplayDpi.asyncExec with the default display rather than called
        // directly.
        DisplayDpi.asyncExec(Display.getDefault(), this::close);
    }
}
