/*
 * Drives one tab of the history and bookmark window. It builds a toolbar and a BookmarkTreeView,
 * keeps the toolbar buttons in step with the view's selection, and turns toolbar, view and dialog
 * actions into work on the selected bookmark. createTabContent must run first, because container,
 * toolbar and gridView are only set there. Apply, load and open actions take a single selection,
 * close the host window, load the bookmark asynchronously and hand it to the onApply or onLoad
 * callback. Deletion goes to QueryStore on a background task, and editing goes through
 * EditQueryDialog.
 */
package t3.utils.bookmarks.ui;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.bookmarks.BookmarkTreeView;
import t3.eldanex.gui.bookmarks.SelectionFlags;
import t3.eldanex.gui.languages.QueryLanguages;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.model.tree.nodes.BookmarkNode;
import app.utils.AppFeature;
import app.utils.FeatureAccess;
import app.utils.FeatureFlags;
import app.utils.ItemNoun;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.query.bookmark.dialog.BookmarkOrigin;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.query.edit.EditQueryDialog;
import t3.utils.gui.SearchBar;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.telemetry.TelemetryLogger;

public class HistoryTabPresenter implements ManagerTab {
    private final HistoryBookmarkWindow host;
    private Composite container;
    private BookmarkToolBar toolbar;
    private final BookmarkTab tabType;
    private final ItemNoun queryType;
    private Composite buttonBar;
    public BookmarkTreeView gridView;
    private final QueryStore dataManager;
    private final BiConsumer onApply;
    private final BiConsumer onLoad;


    public HistoryTabPresenter(HistoryBookmarkWindow host1, BookmarkTab tabName, QueryStore dataManager,
                               BiConsumer onApply, BiConsumer onLoad) {
        this.host = host1;
        this.tabType = tabName;
        this.dataManager = dataManager;
        // The wrappers route the caller's callbacks through DisplayDpi.asyncExec even when
        // loadBookmark completes its future on another thread. The callbacks passed in are never
        // called directly.
        this.onApply = (bookmark, applied) -> {
            DisplayDpi.asyncExec(() -> onApply.accept(bookmark, applied));
        };
        this.onLoad = (bookmark, applied) -> {
            DisplayDpi.asyncExec(() -> onLoad.accept(bookmark, applied));
        };
        // Derived from the tab constant, so only INTELLI_SHELL yields script/scripts. Every other
        // tab uses query/queries in its dialogs.
        this.queryType = BookmarkTab.getQueryType(tabName);

    }

    @Override
    public ItemNoun getQueryType() {
        return queryType;
    }


    @Override
    public Composite createTabContent(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults()
                .create());

        buttonBar = new Composite(container, SWT.NONE);
        buttonBar.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
        buttonBar.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(8, 5)
                .create());

        // The toolbar is built before the tree view. That way toolbar is already set before the
        // view that receives updateButtonStates can report a selection.
        layoutTab(buttonBar);
        DisplayDpi.addSeparator(container);

        Composite parentColumn = new Composite(container, SWT.NONE);
        parentColumn.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        int noOfColumnsDuringFeatureActive = 2;
        int noOfColumnsDuringFeatureDisabled = 1;

        // Count the number of columns
        int columnCount = FeatureFlags.TEAM_SHARING.isEnabled()
                ? noOfColumnsDuringFeatureActive : noOfColumnsDuringFeatureDisabled;

        // With TEAM_SHARING enabled, parentColumn is laid out in 2 columns, otherwise in 1. It
        // grabs only horizontal space, while parentViewer below grabs the rest.
        parentColumn.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(columnCount)
                .margins(8, 8)
                .spacing(-1, 0)
                .create());

        // create a second parent composite that holds the bookmark viewer
        Composite parentViewer = new Composite(container, SWT.NONE);
        parentViewer.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        parentViewer.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(8, 8, 0, 8)
                .spacing(0, 8)
                .create());

        createEditorView(parentColumn, parentViewer);
        // Refresh is posted rather than run inline, so the search is re-run after this method has
        // returned the finished container.
        DisplayDpi.asyncExec(this::refresh);
        return container;

    }

    private void createEditorView(Composite parentColumn, Composite parentViewer) {

        // The first callback does nothing. The view is also given updateButtonStates, applyItem,
        // and a callback that ignores its argument and runs performSave.
        gridView = new BookmarkTreeView(tabType, parentViewer,
                parentColumn, (f) -> {

                }, this::updateButtonStates, this::applyItem,
                (s) -> performSave());

    }

    /**
     * Applies the view's current selection, not the object passed in; the object is only checked
     * for being a QueryFolder. The single selected node is then loaded, logged with the
     * double-click origin and sent to onApply with true.
     */
    public void applyItem(Object object) {

        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        if (object instanceof QueryFolder) {
            MessageDialogs.openError(container.getShell(), "Failed Operation",
                    String.format("Please make sure you have selected a %s.", queryType));
            return;
        }

        List selectedBookmarks = getSelectedItems();

        if (validateSingleSelection(container, selectedBookmarks)) {
            return;
        }

        host.closeWindow();
        ((BookmarkNode) selectedBookmarks.get(0)).loadBookmark()
                .thenAccept(bookmark -> {
                    TelemetryLogger.INSTANCE.logBookmarkApplied(tabType,
                            BookmarkOrigin.QUERY_HISTORY_DOUBLE_CLICK);
                    onApply.accept(bookmark, true);

                });

    }

    /**
     * Save and default are enabled only for a selected, editable, non-folder item. Clear needs a
     * deletable selection that is editable and not the root. Example: selecting a folder with
     * editing allowed disables save and default but can leave clear enabled.
     */
    private void updateButtonStates(SelectionFlags uiState) {
        boolean hasSelection = uiState.itemSelected;
        boolean editDisabled = uiState.editDisabled;
        toolbar.setSaveEnabled(hasSelection && !editDisabled && !uiState.folderSelected);
        toolbar.setDefaultEnabled(
                hasSelection && !editDisabled && !uiState.folderSelected);
        toolbar.setClearEnabled(uiState.deletableSelected && !uiState.editDisabled && !uiState.rootSelected);
    }

    @Override
    public void layoutTab(Composite BaseParent) {
        // Toolbar callbacks ignore their argument and map, in order, to performPeriodic,
        // onOpenRequested, onDeleteRequested and onManagerClosed.
        toolbar = new BookmarkToolBar(BaseParent, ManagerMode.BOOKMARK, tabType,
                (s) -> performPeriodic(), (s) -> onOpenRequested(),
                (s) -> onDeleteRequested(), (s) -> onManagerClosed());

    }

    private void onDeleteRequested() {
        performClear();
    }

    private void performPeriodic() {
        // Opens the edit dialog for the selection and logs the resulting BookmarkSaveState,
        // including early states such as BOOKMARK_SELECTION_FAILURE.
        openEditDialog().thenAccept(
                it ->
                        TelemetryLogger.INSTANCE.logBookmarkEdited(tabType,
                                BookmarkContext.QUERIES_EDIT_BUTTON,
                                it));
    }

    public void onOpenRequested() {
        performSave();

    }

    private void onManagerClosed() {

        // Refresh is unbound from the view before the window closes. Focus then returns to the
        // editor, and the query manager is opened.
        if (gridView != null) {
            gridView.unbindRefresh();
        }
        MainWindow.getInstance().focusEditor();
        host.closeWindow();
        MainWindow.getInstance().openQueryManager();

    }

    @Override
    public void setActionsEnabled(boolean bl) {
    }

    @Override
    public void refresh() {
        // Does nothing before createTabContent has built the view, or once the search bar has been
        // disposed. Otherwise it re-runs the current search.
        if (gridView != null) {

            SearchBar search = gridView.getSearchBar();

            if (!DisplayDpi.isDisposed(search)) {
                search.refreshSearch();
            }

        }

    }

    public List getSelectedItems() {
        // Before the view exists this returns an empty list, so performClear stops at its empty
        // check.
        if (gridView != null) {
            return gridView.getSelectedBookmarks();
        }
        return Collections.emptyList();
    }

    @Override
    public void performLoad() {
        List selectedBookmarks = getSelectedItems();

        if (validateSingleSelection(container, selectedBookmarks)) {
            return;
        }

        // Unlike applyItem, the folder check uses the selected node itself, and telemetry records
        // the load-button origin.
        if (warnIfNotLoadable(container, ((BookmarkNode) selectedBookmarks.get(0)))) {
            return;
        }

        host.closeWindow();
        ((BookmarkNode) selectedBookmarks.get(0)).loadBookmark()
                .thenAccept(bookmark -> {
                    TelemetryLogger.INSTANCE.logBookmarkApplied(tabType,
                            BookmarkOrigin.QUERY_HISTORY_LOAD_BUTTON);
                    onApply.accept(bookmark, true);
                });

    }

    @Override
    public void performSave() {

        if (onLoad == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List selectedBookmarks = getSelectedItems();

        // Same single-selection path as performLoad, but with no folder check and no telemetry.
        // The loaded bookmark goes to onLoad instead of onApply.
        if (validateSingleSelection(container, selectedBookmarks)) {
            return;
        }

        host.closeWindow();
        ((BookmarkNode) selectedBookmarks.get(0)).loadBookmark()
                .thenAccept(bookmark -> onLoad.accept(bookmark, true));

    }

    @Override
    public void performClear() {

        List<BookmarkNode> selectedItem = getSelectedItems();

        if (selectedItem == null || selectedItem.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // The confirmation counts every selected node, but removal passes only nodes whose
        // resource is a BookmarkItem, so null resources are dropped. Example: three nodes with one
        // null resource give a dialog count of 3, and removeAll receives 2.
        boolean confirmed = confirmDelete(container, selectedItem.size());

        if (!confirmed) {
            return;
        }

        // CompletableFuture.runAsync runs the removal on the common fork-join pool. selectDefault
        // below is called straight away, without waiting for the removal to finish.
        CompletableFuture.runAsync(() -> {
            QueryStore.removeAll(selectedItem.stream()
                    .map(BookmarkNode::getResource)
                    .filter(BookmarkItem.class::isInstance)
                    .map(BookmarkItem.class::cast)
                    .toList());
        });

        this.gridView.selectDefault();

    }

    @Override
    public void performRemove() {
        // NoOPERATION
    }

    public void onDeactivated() {

    }

    @Override
    public void refreshData() {
        refresh();
    }

    @Override
    public void reset() {

    }

    /**
     * Shows an error and returns true when the node is a folder, which tells the caller to stop.
     */
    private boolean warnIfNotLoadable(Composite composite, BookmarkNode bookMark) {

        if (bookMark.isFolder()) {
            MessageDialogs.openError(composite.getShell(), "Failed Operation",
                    String.format("Please make sure you have selected a valid %s to load.", getQueryType()));
            return true;
        }
        return false;

    }

    /**
     * Resolves to a BookmarkSaveState. It gives BOOKMARK_SELECTION_FAILURE without a single
     * selection, and BOOKMARK_NOT_SAVED for a node without a resource or for SQL when the
     * SQL_QUERY feature check fails. Otherwise it gives the dialog's state. Unlike the other
     * actions, it leaves the host window open.
     */
    CompletableFuture<BookmarkSaveState> openEditDialog() {
        List selectedBookmark = getSelectedItems();

        if (validateSingleSelection(container, selectedBookmark)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_SELECTION_FAILURE);
        }
        BookmarkNode selectedBookmark1 = ((BookmarkNode) selectedBookmark.get(0));
        BookmarkItem bookmark = selectedBookmark1.getResource();

        if (bookmark == null) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }

        if (QueryLanguages.sql()
                .equals(bookmark.getLanguage())
                && !FeatureAccess.checkFeature(container.getShell(),
                AppFeature.SQL_QUERY)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }
        TelemetryLogger.INSTANCE.logEditBookmarkOpened(tabType,
                BookmarkContext.QUERIES_EDIT_BUTTON);

        // The dialog is built and opened inside DisplayDpi.syncExec. The atomic holders carry the
        // dialog and its return code out of that lambda to the checks below.
        return selectedBookmark1.loadBookmark()
                .thenApply(origin -> {

                    AtomicReference dialog = new AtomicReference<>();
                    AtomicInteger dialogResult = new AtomicInteger();
                    DisplayDpi.syncExec(container, () -> {
                        dialog.set(new EditQueryDialog(container.getShell(), origin));
                        dialogResult.set(((EditQueryDialog) dialog.get()).open());
                    });

                    // Cancel or deletion refreshes the root folder path when a tree is shown.
                    // Deletion takes precedence, so a dialog that deleted the bookmark yields
                    // BOOKMARK_DELETED even if its return code is not CANCEL.
                    if (dialogResult.get() == Window.CANCEL || ((EditQueryDialog) dialog.get()).isDeleted()) {
                        if (gridView.hasTree()) {
                            gridView.getContentProvider()
                                    .refreshPaths(Collections.singletonList(
                                            String.valueOf(QueryStore.getRootFolderId())));
                        }

                        return ((EditQueryDialog) dialog.get()).isDeleted()
                                ? BookmarkSaveState.BOOKMARK_DELETED
                                : BookmarkSaveState.BOOKMARK_NOT_SAVED;

                    }

                    else {
                        // A saved edit selects or refreshes the bookmark by its id, and the
                        // dialog's own result becomes the future's value.
                        gridView.selectOrRefresh(
                                origin.getId());
                    }
                    return ((EditQueryDialog) dialog.get()).getResult();
                });

    }

}
