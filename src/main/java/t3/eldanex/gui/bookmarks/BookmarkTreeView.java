/*
 * Shows saved queries in a sortable tree with a preview pane under it, a search bar, and, when
 * team sharing is on, a combo that picks which root folder to show. The base canvas builds the
 * tree area, viewer and content provider through the overridden create hooks; the constructor then
 * adds the folder widgets, columns and preview area, and restores the saved sort and expansion.
 * Each selection change goes to updatePreview, which loads the saved query asynchronously and
 * pushes it to the preview pane, and refreshConsumer gets fresh SelectionFlags after most state
 * changes. Shortcuts, context menus and edit dialogs act on getCurrentNode, then reselect or
 * refresh through the content provider.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.languages.QueryLanguages;
import t3.eldanex.gui.queries.QueryStores;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.mongodb.app.BusyRunner;
import t3.sharing.QuickShareInvite;
import t3.model.tree.nodes.BookmarkLeaf;
import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.ConnectionFolderNode;
import t3.model.tree.nodes.FolderNode;
import t3.model.tree.nodes.NodeContentProvider;
import t3.model.tree.nodes.ProfilerCanvas;
import t3.model.tree.nodes.QueryNode;
import t3.model.tree.nodes.RootFolderNode;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.Feature;
import app.utils.NumberFormatter;
import app.utils.Platform;
import app.utils.ItemNoun;
import t3.utils.compare.Comparisons;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.gui.SearchBar;
import t3.utils.gui.Searchable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.Theme;
import t3.utils.keys.KeyBindings;
import t3.utils.keymap.ShortcutAction;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.WeightSource;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.ui.bookmark.core.NewFolderPrompt;
import t3.utils.query.edit.EditQueryDialog;
import t3.utils.ui.bookmark.core.dialogs.RenameDialog;

/**
 * Also serves as the Searchable target of its own search bar, so search, onSearchChanged and
 * applyExpandState keep the tree's expansion in step with whether a filter is active.
 */
public class BookmarkTreeView extends ProfilerCanvas implements Searchable {
    /**
     * Layout of treeHolder, set in createTreeArea; every column made in createColumns registers
     * its weight here, so this must exist before createColumns runs.
     */
    private TreeColumnLayout            columnLayout;
    /**
     * Its runtime type drives behavior: a BookmarkTab supplies the tab type directly, while a
     * CustomColorListener is treated as the manager view and unlocks the status and author
     * columns, several shortcuts and relayouts on selection.
     */
    final Object                        owner;
    private Composite                   treeHolder;
    private Composite                   containerComposite;
    private Composite                   previewComposite;
    private final SearchBar             searchBar;
    /**
     * Assigned in createContentProvider while the base constructor runs; hasTree tests it for null
     * before any tree work.
     */
    QueryTreeContentProvider contentProvider;
    /**
     * Made by createPreviewPane inside the preview header; updatePreview sets its language and
     * query.
     */
    private ColorSelectionListener               previewPane;
    /**
     * Vertical sash whose children are treeHolder and then the preview header; its child count
     * picks the starting weights.
     */
    private WeightSource                splitter;
    /**
     * Receives the node whose preview was just shown, or null when a search clears the selection.
     */
    private final Consumer selectionConsumer;
    /**
     * True while a search has force-expanded the whole tree, so applyExpandState knows to collapse
     * and restore the saved expansion once the search ends.
     */
    private boolean                     allExpanded = false;
    /**
     * Exists only with team sharing; item 0 is always the show-all entry and the following items
     * are root node names in provider order.
     */
    Combo                      folderCombo;
    /**
     * Receives a new SelectionFlags after selection, duplication and preview changes, so the host
     * can update its actions.
     */
    public Consumer refreshConsumer;
    final Consumer      actionConsumer;
    boolean                             filterActive = false;
    private Label                       folderLabel;
    final Consumer                      callbackConsumer;
    /**
     * Noun used in column headers, preview titles and the folder label, taken from
     * BookmarkTab.getQueryType(owner).
     */
    final ItemNoun                queryType;
    /**
     * Shared sort state of the viewer; addSortableColumn seeds it from settings and the column
     * listeners change it.
     */
    final BookmarkComparator          comparator   = new BookmarkComparator();
    /**
     * Held in a field so the very Runnable passed to addRefreshListener can be passed to
     * removeRefreshListener, since two evaluations of a method reference need not be equal
     * objects.
     */
    Runnable                            refreshTask;

    /**
     * Order matters: contentProvider comes from the base constructor's hook, folderCombo must be
     * created before initFolderCombo fills it, columns need columnLayout, and createPreviewHeader
     * must add its child to splitter before the weight check counts children.
     */
    public BookmarkTreeView(Object owner, Composite parent, Composite searchArea, Consumer selectionConsumer,
                            Consumer<SelectionFlags> refreshConsumer, Consumer callbackConsumer,
                            Consumer actionConsumer) {
        // The base canvas calls createTreeArea, createTreeViewer and createContentProvider from
        // here, so contentProvider and splitter are set once this returns.
        super(MainWindow.getInstance(), parent, TextFactory.TREE, QuickShareInvite.BOOKMARK);
        this.owner = owner;
        this.queryType = BookmarkTab.getQueryType(owner);
        this.selectionConsumer = selectionConsumer;
        this.refreshConsumer = refreshConsumer;
        this.callbackConsumer = callbackConsumer;
        this.actionConsumer = actionConsumer;
        searchBar = new SearchBar(searchArea, SWT.NONE, this, false, false, false, true);
        // The 15 in the second margin position is added only with team sharing, when the folder
        // label and combo share the row with the search bar.
        searchBar.setMargins(0, Feature.TEAM_SHARING.isEnabled() ? 15 : 0, 0, 0);
        // Any owner that is neither a BookmarkTab nor a CustomColorListener leaves type null, and
        // null is what contentProvider.init and setupFolderCombo then receive.
        BookmarkTab type = null;
        if (owner instanceof BookmarkTab) {
            type = (BookmarkTab) owner;
        } else if (owner instanceof CustomColorListener) {
            type = BookmarkTab.BOOKMARK_MANAGER;
        }
        contentProvider.init(true, type);
        setupFolderCombo(type, searchArea);
        // Needed before initFolderCombo, because populateFolderCombo registers this task with the
        // content provider.
        refreshTask = this::refreshFolderCombo;
        // Each selection change first updates the preview, then republishes SelectionFlags so the
        // host reflects the new selection.
        selectionView.addSelectionChangedListener(event -> {
            onSelectionEvent(event);
            refreshConsumer.accept(new SelectionFlags(this, true));
        });
        treeView.addSelectionListener(new DialogHelper(this, owner, callbackConsumer));
        initFolderCombo();
        createColumns();
        createPreviewArea(containerComposite);
        createPreviewHeader(splitter);
        // Starts with both splitter children visible and the one-line bar below hidden.
        collapsePreview();
        // With only treeHolder in the splitter it gets the whole 100; once the preview header is
        // the second child, the tree takes 60 and the header with its pane takes 40.
        if (splitter.getChildren().length == 1) {
            splitter.setWeights(new int[] {100});
        } else {
            splitter.setWeights(new int[] {60, 40});
        }
        initTree(treeView);
        searchBar.setOptions(true, false);
        // Flags are published before anything is selected, and selectDefault publishes them again
        // after selecting the root.
        this.refreshConsumer.accept(new SelectionFlags(this, true));
        contentProvider.setSearchBar(searchBar);
        contentProvider.setOwner(owner);
        selectionView.setComparator(comparator);
        // Runs after the comparator is attached, so the restored expansion applies to the sorted
        // tree.
        refreshTree();
        selectDefault();
    }

    /**
     * Builds the optional folder label and combo in the search area. The label is made only for
     * the manager type and only when no live label exists, which lets setFolderSelectorVisible
     * rebuild it after disposal. Without team sharing the search bar instead spans the whole
     * three-column row.
     */
    private void setupFolderCombo(BookmarkTab type, Composite searchArea) {
        if (Feature.TEAM_SHARING.isEnabled()) {
            if (type.equals(BookmarkTab.BOOKMARK_MANAGER)
                    && DisplayDpi.isDisposed(folderLabel)) {
                folderLabel = new Label(searchArea, SWT.NONE);
                folderLabel.setText(String.format("Show %s from: ", queryType.getPluralName()));
                folderLabel.setLayoutData(GridDataBuilder.swtDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(false, false)
                        .create());
            }
            Composite fChild = new Composite(searchArea, SWT.NONE);
            fChild.setLayoutData(GridDataBuilder.fillDefaults()
                    .create());
            fChild.setLayout(GridLayoutBuilder.fillDefaults()
                    .extendedMargins(1, 0, 0, 0)
                    .create());
            // The combo sits in its own child composite so it can get a one-pixel left margin
            // without affecting the rest of the search row.
            folderCombo = (Combo) TextFactory.COMBO.create(fChild);
            folderCombo.setLayout(GridLayoutBuilder.swtDefaults()
                    .create());
            folderCombo.setLayoutData(GridDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .create());
        } else {
            setSearchSpan(false);
        }
    }

    /**
     * true gives the search bar a single grid column, leaving room for label and combo; false
     * makes it span 3. Layout data of any type other than GridData is left alone.
     */
    private void setSearchSpan(boolean shared) {
        Object lData = searchBar.getLayoutData();
        if (lData instanceof GridData) {
            ((GridData) lData).horizontalSpan = shared ? 1 : 3;
        }
    }

    /**
     * Must follow setupFolderCombo, since folderCombo is only created there; each call attaches a
     * new FolderComboListener to the combo it just filled.
     */
    private void initFolderCombo() {
        if (Feature.TEAM_SHARING.isEnabled()) {
            populateFolderCombo();
            folderCombo.addSelectionListener(new FolderComboListener(this));
        }
    }

    /**
     * Hiding disposes both folder widgets and widens the search bar to the full row; showing
     * narrows it first, then rebuilds label and combo under the search bar's parent and refills
     * them.
     */
    public void setFolderSelectorVisible(boolean visible) {
        // Showing is skipped while both folder widgets are still alive
        if (!visible || DisplayDpi.isDisposed(folderLabel)
                || DisplayDpi.isDisposed(folderCombo)) {
            if (visible) {
                setSearchSpan(true);
                // BOOKMARK_MANAGER is passed because setupFolderCombo only recreates the label for
                // that type.
                setupFolderCombo(BookmarkTab.BOOKMARK_MANAGER, searchBar.getParent());
                initFolderCombo();
            } else {
                folderLabel.dispose();
                folderCombo.dispose();
                setSearchSpan(false);
            }
        }
    }

    /**
     * Shows the sort arrow on the column with the comparator's current direction, re-sorts the
     * viewer, stores column and direction in AppSettings so the next view starts with the same
     * sort, then reapplies the saved expansion via refreshTree.
     */
    void applySortColumn(TreeColumn column) {
        int dir = comparator.getDirection();
        treeView.setSortColumn(column);
        treeView.setSortDirection(dir);
        selectionView.refresh();
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setBookmarkSortDirection(dir);
        // The column is stored by mapping its header text back through BookmarkColumn.getFromName,
        // so header text and that lookup must agree.
        appSettings.setBookmarkSortColumn(BookmarkColumn.getFromName(column.getText()));
        appSettings.save();
        refreshTree();
    }

    /**
     * Adds the click listener and, if this column is the one stored in settings, seeds the
     * comparator with this function and the stored direction and applies it at once; because
     * columns are built in the constructor, the saved sort is active before the first refreshTree.
     */
    private void addSortableColumn(TreeColumn column,
                                   BiFunction byFunction) {
        column.addSelectionListener(new SortColumnListener(this, byFunction, column));
        AppSettings appSettings = AppSettings.getInstance();
        if (appSettings.getBookmarkSortColumn().equals(BookmarkColumn.getFromName(column.getText()))) {
            comparator.setSort(byFunction, appSettings.getBookmarkSortDirection());
            applySortColumn(column);
        }
    }

    @Override
    protected TreeViewer createTreeViewer(Tree tree) {
        return new BookmarkTreeViewer(this, tree);
    }

    /**
     * Nests the tree as containerComposite, then splitter, then treeHolder, and returns treeHolder
     * to receive the tree; containerComposite later also gets the previewComposite bar, which its
     * grid layout places below the splitter.
     */
    @Override
    protected Composite createTreeArea(Composite parent) {
        containerComposite = new Composite(parent, SWT.NONE);
        containerComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).create());
        containerComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(10, 8)
                .create());
        splitter = new WeightSource(containerComposite, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).create());
        // Sash width is scaled for display density so it stays grabbable on high-DPI screens.
        splitter.setSashWidth(DisplayDpi.scale(8));
        treeHolder = new Composite(splitter, SWT.NONE);
        treeHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true)
                .create());
        columnLayout = new TreeColumnLayout();
        treeHolder.setLayout(columnLayout);
        return treeHolder;
    }

    /**
     * Also kept in the typed field, since the constructor and most methods call
     * QueryTreeContentProvider methods such as refreshAndSelect and restoreExpandedState on it.
     */
    @Override
    protected NodeContentProvider createContentProvider(QuickShareInvite type) {
        contentProvider = new BookmarkContentProvider(this, selectionView, false, false);
        return contentProvider;
    }

    /**
     * Double-click only acts on nodes with children: an expanded node collapses through all
     * levels, a collapsed one opens a single level, and the content provider is told of each
     * toggle through onCollapsed or onExpanded.
     */
    @Override
    protected void bindDoubleClick() {
        selectionView.addDoubleClickListener(event -> {
            IStructuredSelection selection = ((IStructuredSelection) event.getSelection());
            if (selection == null || selection.isEmpty())
                return;
            Object sel = selection.getFirstElement();
            // Painting is off during the toggle so a multi-level collapse shows no intermediate
            // states.
            withoutRedraw(() -> {
                if (((ITreeContentProvider) selectionView.getContentProvider()).hasChildren(sel)) {
                    if (selectionView.getExpandedState(sel)) {
                        selectionView.collapseToLevel(sel, AbstractTreeViewer.ALL_LEVELS);
                        contentProvider.onCollapsed(((BookmarkNode) sel));
                    } else {
                        selectionView.expandToLevel(sel, 1);
                        contentProvider.onExpanded(((BookmarkNode) sel));
                    }
                }
            });
        });
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

    public QueryTreeContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * Turns tree painting off around r and turns it back on in finally, so an exception thrown by
     * r cannot leave the tree without redraw.
     */
    private void withoutRedraw(Runnable r) {
        treeView.setRedraw(false);
        try {
            r.run();
        } finally {
            treeView.setRedraw(true);
        }
    }

    public void showNode(FolderNode n) {
        contentProvider.showNode(n);
    }

    /**
     * Checks the local, shared, team, connection and history stores in that order and stops at the
     * first hit; false only when none holds the id.
     */
    public static boolean containsInAnyStore(UUID queryId) {
        boolean b = QueryStores.localStore.contains(queryId);
        if (!b) {
            b = QueryStores.sharedStore.contains(queryId);
        }
        if (!b) {
            b = QueryStores.teamStore.contains(queryId);
        }
        if (!b) {
            b = QueryStores.connectionStore.contains(queryId);
        }
        if (!b) {
            b = QueryStores.historyStore.contains(queryId);
        }
        return b;
    }

    /**
     * Items end up as the show-all entry at index 0 followed by each root node name; for roots A
     * and B that is [Show all folders, A, B] with index 0 selected. Filters are reset to match
     * that choice, refreshTask is registered with the provider, and a dispose listener on the tree
     * removes it again.
     */
    private void populateFolderCombo() {
        if (contentProvider != null) {
            folderCombo.setItems(contentProvider.getRootNodes()
                    .stream().map(BookmarkNode::getName)
                    .toArray(String[]::new));
        }
        folderCombo.add("Show all folders", 0);
        folderCombo.select(0);
        selectionView.resetFilters();
        getContentProvider().addRefreshListener(refreshTask);
        getTree().addDisposeListener(event -> unbindRefresh());
    }

    /**
     * Safe to call before the provider exists; it then does nothing.
     */
    public void unbindRefresh() {
        if (getContentProvider() != null) {
            getContentProvider().removeRefreshListener(refreshTask);
        }
    }

    /**
     * Runs on each content refresh with team sharing on. On the UI thread it rebuilds the items
     * and keeps the previous choice by name: if folder B moves from index 2 to 1 it is reselected
     * at 1, and if B no longer exists indexOf gives -1 and the show-all entry at 0 is chosen. The
     * synthetic Selection event lets the combo listener reapply the filter for the chosen entry.
     */
    private void refreshFolderCombo() {
        if (!Feature.TEAM_SHARING.isEnabled())
            return;
        DisplayDpi.asyncExec(folderCombo, () -> {
            int index = folderCombo.getSelectionIndex();
            String folderName = folderCombo.getItem(index);
            folderCombo.setItems(contentProvider.getRootNodes()
                    .stream().map(BookmarkNode::getName)
                    .toArray(String[]::new));
            folderCombo.add("Show all folders", 0);
            int newIndex = folderCombo.indexOf(folderName);
            if (newIndex < 0 || newIndex >= folderCombo.getItemCount()) {
                newIndex = 0;
            }
            folderCombo.select(newIndex);
            folderCombo.notifyListeners(SWT.Selection, new Event());
        });
    }

    public boolean isAncestorOf(BookmarkNode node, BookmarkNode other) {
        return isAncestorRecursive(node, other);
    }

    /**
     * Walks other's parent chain upward and is true when node equals any proper ancestor; for
     * root, then folder F, then query q, the call with root and q checks F, then root, and returns
     * true. A node is never its own ancestor, and a null argument or a parentless other gives
     * false.
     */
    public boolean isAncestorRecursive(BookmarkNode node, BookmarkNode other) {
        if (node == null || other == null || other.getParent() == null)
            return false;
        else if (Objects.equals(node, other.getParent()))
            return true;
        else {
            return isAncestorRecursive(node, other.getParent());
        }
    }

    /**
     * Container leaves go to the rename flow, other leaves to the full edit dialog; either future
     * yields the BookmarkSaveState that the shortcuts hand to telemetry.
     */
    public CompletableFuture promptBookmarkSave(BookmarkLeaf bookmark) {
        if (bookmark.isContainer()) {
            return promptNewBookmark(bookmark);
        } else {
            return promptEditBookmark(bookmark);
        }
    }

    /**
     * Completes at once with BOOKMARK_NOT_SAVED when the saved-queries feature is unavailable;
     * otherwise, once the saved query has loaded, it opens RenameDialog on the UI thread,
     * reselects the query, updates open tabs bound to it and completes with the dialog's state.
     */
    final CompletableFuture promptNewBookmark(BookmarkLeaf bookmark) {
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        } else {
            return bookmark.loadSavedQuery().thenApply(sq -> {
                // Carries the dialog result out of the lambda, which cannot assign a local; it is
                // read after syncExec returns.
                AtomicReference<BookmarkSaveState> status = new AtomicReference<>();
                DisplayDpi.syncExec(treeView, () -> {
                    status.set(new RenameDialog(treeView.getShell(), sq).openAndSave());
                    selectOrRefresh(sq.getId());
                    propagateBookmarkUpdate(sq);
                });
                return status.get();
            });
        }
    }

    /**
     * Three gates return BOOKMARK_NOT_SAVED without a dialog: the saved-queries feature is
     * missing, the leaf has no query, or the query is SQL and the SQL feature is missing.
     * Otherwise it mirrors promptNewBookmark with EditQueryDialog.
     */
    private CompletableFuture promptEditBookmark(BookmarkLeaf bookmark) {
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        BookmarkItem cQuery = bookmark.getQuery();
        if (cQuery == null)
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        if (QueryLanguages.sql().equals(cQuery.getLanguage()) && !AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SQL_QUERY))
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        return bookmark.loadSavedQuery().thenApply(sq -> {
            AtomicReference<BookmarkSaveState> status = new AtomicReference<>();
            DisplayDpi.syncExec(treeView, () -> {
                status.set(new EditQueryDialog(treeView.getShell(), sq).openAndGetResult());
                selectOrRefresh(sq.getId());
                propagateBookmarkUpdate(sq);
            });
            return status.get();
        });
    }

    /**
     * Compares the item returned by a dialog with the copy now held by its store and does nothing
     * if they are equal. For each open QueryTab bound to the same id: if the store no longer has
     * it the binding is detached; otherwise a changed name or content rebinds the tab to the
     * stored copy, only a content change marks it changed, and the header always shows the stored
     * copy. A rename alone therefore rebinds without marking the tab changed.
     */
    public void propagateBookmarkUpdate(BookmarkItem result) {
        if (result == null) {
            return;
        }
        BookmarkItem old = result.getStore().find(result.getId());
        if (result.equals(old)) {
            return;
        }
        MainWindow.getInstance().getTabs()
                .filter(t -> t instanceof QueryTab
                        && (((QueryTab) t).getBookmarkBinding() != null
                        && (((QueryTab) t).getBookmarkBinding().getSavedQuery() != null
                        && ((QueryTab) t).getBookmarkBinding().getSavedQuery()
                        .getId()
                        .equals(result.getId()))))
                .map(t -> (QueryTab) t)
                .forEach(qtab -> {
                    if (old == null) {
                        qtab.getBookmarkBinding().detachSavedQuery();
                    } else {
                        if (!old.hasSameContent(result) || !old.getName()
                                .equals(result.getName())) {
                            qtab.getBookmarkBinding().setSavedQuery(old);
                            if (!old.hasSameContent(result)) {
                                qtab.getBookmarkBinding().markChanged();
                            }
                        }
                        qtab.getHeader().setSavedQuery(old);
                        qtab.getHeader().refresh();
                    }
                });
    }

    public boolean hasTree() {
        return contentProvider != null;
    }

    /**
     * The id is given to refreshAndSelect as its string form; an id found in no store falls back
     * to the root node.
     */
    public void selectOrRefresh(UUID queryId) {
        if (!hasTree()) {
            return;
        }
        if (containsInAnyStore(queryId)) {
            getContentProvider().refreshAndSelect(Collections.singletonList(queryId.toString()));
        } else {
            selectDefault();
        }
    }

    public void selectDefault() {
        selectNode((BookmarkNode) getContentProvider().getRootNode());
    }

    /**
     * A null node changes no selection, but SelectionFlags are still published; a
     * CustomColorListener owner is relaid out so the preview shows the new content.
     */
    public void selectNode(BookmarkNode node) {
        if (node != null) {
            selectionView.setSelection(new StructuredSelection(node));
            updatePreview();
            Object v = owner;
            if (v instanceof CustomColorListener) {
                ((CustomColorListener) v).layout(true, true);
            }
        }
        refreshConsumer.accept(new SelectionFlags(this, true));
    }

    /**
     * Any node that is neither a folder nor a leaf is not edited and gives false.
     */
    public boolean editNode(BookmarkNode node) {
        if (node instanceof FolderNode)
            return editFolder(((FolderNode) node));
        if (node instanceof BookmarkLeaf)
            return editBookmark(((BookmarkLeaf) node));
        return false;
    }

    /**
     * Only root and connection folders get a fresh query from their store context; other folder
     * kinds return false without a dialog. On OK the new query is refreshed and selected, on
     * cancel the provider still refreshes with an empty list. Returns whether a query was saved.
     */
    public boolean editFolder(FolderNode folder) {
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
            return false;
        BookmarkItem query = null;
        if (folder instanceof RootFolderNode)
            query = QueryStores.defaultContext()
                    .newQuery();
        else if (folder instanceof ConnectionFolderNode)
            query = QueryStores.contextFor(((ConnectionFolderNode) folder).getTarget())
                    .newQuery();
        if (query != null) {
            AddNewQueryDialog dialog = new AddNewQueryDialog(treeView.getShell(), query);
            BookmarkItem newSaved;
            if (dialog.open() == Dialog.OK)
                newSaved = dialog.getSavedQuery();
            else
                newSaved = null;
            if (hasTree())
                contentProvider.refreshAndSelect(newSaved == null ? new ArrayList<>()
                        : Collections.singletonList(newSaved.getId()
                        .toString()));
            return newSaved != null;
        } else
            return false;
    }

    /**
     * Opens the same dialog on the leaf's existing item; a leaf with no query skips the dialog,
     * still triggers the refresh and returns false.
     */
    public boolean editBookmark(BookmarkLeaf b) {
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
            return false;
        BookmarkItem saved = null;
        BookmarkItem q = b.getQuery();
        if (q instanceof BookmarkItem) {
            BookmarkItem query = (BookmarkItem) q;
            AddNewQueryDialog dialog = new AddNewQueryDialog(treeView.getShell(), query);
            if (dialog.open() == Dialog.OK)
                saved = dialog.getSavedQuery();
        }
        if (hasTree())
            contentProvider.refreshAndSelect(saved == null ? new ArrayList<>()
                    : Collections.singletonList(saved.getId()
                    .toString()));
        return saved != null;
    }

    /**
     * The sharing menu appears only for an editable selection that includes shared or read-only
     * items; node.accept hands MenuCallback to the clicked node along with those flags.
     */
    @Override
    public void populateContextMenu(Menu menuFx, BookmarkNode node) {
        SelectionFlags mNode = new SelectionFlags(this, true);
        final boolean showSharingMenu = mNode.canEdit && (mNode.includesShared || mNode.includesReadOnly);
        node.accept(new MenuCallback(this, menuFx, showSharingMenu, mNode));
    }

    /**
     * Each binding pairs a test on freshly computed SelectionFlags with an action, so enablement
     * always follows the current selection. For example delete in the manager view accepts
     * folders, while elsewhere any folder in the selection disables it.
     */
    @Override
    protected void registerShortcuts(Tree tree, KeyBindings keymap) {
        super.registerShortcuts(tree, keymap);
        keymap.bind(ShortcutAction.BOOKMARK_NEW_QUERY)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    return mNode.canEdit && owner instanceof CustomColorListener;
                }).then(() -> {
                    // The node is revealed first so the new query appears expanded under it;
                    // telemetry is logged only when editNode reports a save.
                    final BookmarkNode currentNode = getCurrentNode();
                    if (currentNode != null) {
                        revealNode(currentNode);
                        if (editNode(currentNode)) {
                            TelemetryLogger.INSTANCE.logBookmarkAdded(getOwnerQueryType(),
                                    BookmarkContext.KEYBOARD_SHORTCUT);
                        }
                    }
                });
        keymap.bind(ShortcutAction.BOOKMARK_NEW_FOLDER)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    return mNode.canEdit;
                }).then(() -> {
                    final BookmarkNode currentNode = getCurrentNode();
                    // newFolder is read right after show returns, so only a folder confirmed
                    // through the callback before then gets selected.
                    AtomicReference<QueryFolder> newFolder = new AtomicReference<>();
                    if (currentNode != null) {
                        revealNode(currentNode);
                        NewFolderPrompt.show(currentNode, tree.getShell(), (confirmed, folder) -> {
                            if (confirmed) {
                                newFolder.set(folder);
                            }
                        });
                        if (newFolder.get() != null) {
                            selectOrRefresh(newFolder.get().getId());
                        }
                    }
                });
        keymap.bind(ShortcutAction.BOOKMARK_EDIT_QUERY)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    return mNode.canEdit && (!mNode.includesReadOnly && !mNode.includesShared);
                }).then(() -> {
                    // getSelectedItems holds only BookmarkLeaf nodes, so the cast on the first
                    // element holds.
                    final List items = getSelectedItems();
                    if (!items.isEmpty()) {
                        TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
                                getOwnerQueryType(),
                                BookmarkContext.KEYBOARD_SHORTCUT,
                                promptBookmarkSave((BookmarkLeaf) items.get(0)));
                    }
                });
        keymap.bind(ShortcutAction.BOOKMARK_RENAME)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    return mNode.canEdit && (!mNode.includesReadOnly);
                }).then(() -> {
                    // Goes straight to the rename flow, skipping promptBookmarkSave's container
                    // check, so plain leaves are renamed too.
                    final List items = getSelectedItems();
                    if (!items.isEmpty()) {
                        TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
                                getOwnerQueryType(),
                                BookmarkContext.KEYBOARD_SHORTCUT,
                                promptNewBookmark((BookmarkLeaf) items.get(0)));
                    }
                });
        keymap.bind(ShortcutAction.BOOKMARK_DELETE)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    if (owner instanceof CustomColorListener) {
                        return (mNode.canDelete && (!mNode.includesReadOnly));
                    } else {
                        return (mNode.canDelete && (!mNode.includesReadOnly) && (!mNode.includesFolder));
                    }
                }).then(() -> {
                    if (!getSelectedItems().isEmpty()) {
                        // Root is selected only when the user confirmed; a cancelled dialog leaves
                        // the selection as it was.
                        if (deleteSelected()) {
                            selectDefault();
                        }
                    }
                });
        keymap.bind(ShortcutAction.BOOKMARK_DUPLICATE)
                .when(() -> {
                    SelectionFlags mNode = new SelectionFlags(this, true);
                    // Duplication needs the same rights as delete and is limited to the manager
                    // view.
                    return mNode.canDelete && !mNode.includesReadOnly && owner instanceof CustomColorListener;
                }).then(this::duplicateSelected);
    }

    @Override
    protected void refreshSearchBar() {
        getSearchBar().refreshSearch();
    }

    /**
     * Any owner that is not a BookmarkTab counts as the bookmark manager for telemetry.
     */
    final BookmarkTab getOwnerQueryType() {
        return owner instanceof BookmarkTab ? (BookmarkTab) owner
                : BookmarkTab.BOOKMARK_MANAGER;
    }

    /**
     * A single item adds "the " before "selected"; NumberFormatter.pluralize chooses the noun form
     * for the count.
     */
    boolean confirmDelete(final int size) {
        return MessageDialogs.confirm(treeView.getShell(), "Confirmation",
                "Are you sure you would like to delete " + (size == 1 ? "the " : "")
                        + "selected " + NumberFormatter.pluralize("item", size) + "?");
    }

    /**
     * Loads the saved queries of all selected leaves in parallel and blocks under BusyRunner until
     * every load finishes, collecting them in ids. The originals are marked in the provider, then
     * QueryStores.duplicate makes the copies and their ids are refreshed and selected.
     */
    public void duplicateSelected() {
        if (treeView.isDisposed()) {
            return;
        }
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        List<BookmarkLeaf> leaves = Arrays.stream(treeView.getSelection())
                .map(Widget::getData)
                .filter(BookmarkLeaf.class::isInstance)
                .map(BookmarkLeaf.class::cast)
                .toList();
        Set<BookmarkItem> ids = new HashSet<>();
        BusyRunner.runBlocking(() -> CompletableFuture.allOf(leaves.stream()
                .map(BookmarkLeaf::loadSavedQuery)
                .map(sf -> sf.thenAccept(ids::add)).toArray(CompletableFuture[]::new)
        ).join());
        // Only leaves that have a query are marked, and earlier marks are cleared first so only
        // this batch stays marked.
        if (hasTree()) {
            getContentProvider().clearMarkedNodes();
            getContentProvider().markNodes(leaves.stream().filter(leaf -> leaf.getQuery() != null)
                    .map(QueryNode::getId).toList());
        }
        getContentProvider().refreshAndSelect(QueryStores.duplicate(ids)
                .stream().map(BookmarkItem::getId)
                .map(UUID::toString)
                .toList());
        refreshConsumer.accept(new SelectionFlags(this, true));
    }

    /**
     * Returns true as soon as the user confirms; the deletion runs later on another thread through
     * runAsync, so the stores may still hold the items when the caller acts on the result.
     */
    public boolean deleteSelected() {
        final List<BookmarkLeaf> profilers = getSelectedBookmarks();
        if (profilers == null || profilers.isEmpty()) {
            Logger.debug("No item selected");
            return false;
        }
        if (confirmDelete(profilers.size())) {
            // Only queries that are BookmarkItem instances go on to deletion; leaves with other or
            // no queries are dropped here.
            final List<BookmarkItem> cq = profilers.stream()
                    .map(QueryNode::getQuery)
                    .filter(BookmarkItem.class::isInstance)
                    .map(BookmarkItem.class::cast)
                    .toList();

            CompletableFuture.runAsync(() -> {
                // connIds records every processed id, skipped ones included, so a grandchild is
                // also recognized: for P, then C under P, then G under C, only P goes to
                // QueryStores.delete. If C comes before P in the list, both are passed.
                final List connIds = new ArrayList();
                final List query = new ArrayList();

                // A query whose parent id was already seen is not passed on for deletion
                for (final BookmarkItem q : cq) {
                    if (connIds.contains(q.getParentId())) {
                        connIds.add(q.getId());
                    } else {
                        connIds.add(q.getId());
                        query.add(q);
                    }
                }

                QueryStores.delete(query);
            });

        } else
            return false;
        return true;
    }

    /**
     * One-line bar shown under the splitter while the tree is maximized: a title label and a
     * CollapseUp button; the bar, the title and the button each get their own listener holding
     * this view.
     */
    protected void createPreviewArea(Composite containerComposite) {
        previewComposite = new Composite(containerComposite, SWT.BORDER);
        previewComposite.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(2).create());
        previewComposite.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .create());
        previewComposite.addMouseListener(new PreviewBarClickListener(this));
        Label t = new Label(previewComposite, SWT.NONE);
        t.setText(String.format("%s preview", queryType.getDisplayName()));
        t.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .create());
        t.addMouseListener(new ProfilerColumnSet(this));
        ToolBar title = (ToolBar) TextFactory.TOOLBAR.create(previewComposite);
        ToolItem expand = new ToolItem(title, SWT.PUSH);
        expand.setImage(ColorPalette.getImage(IconKey.CollapseUp));
        expand.addSelectionListener(new PreviewRestoreListener(this));
    }

    /**
     * Shows both splitter children again and hides the bar below; heightHint 0 and exclude keep
     * the hidden bar from taking any space in the grid.
     */
    protected void collapsePreview() {
        splitter.setMaximizedControl(null);
        GridData gData = ((GridData) previewComposite.getLayoutData());
        gData.heightHint = 0;
        gData.exclude = true;
        previewComposite.setVisible(false);
        containerComposite.layout(true, true);
    }

    /**
     * Second splitter child: a bordered container with a title row (label and ExpandDown button)
     * above the preview pane. The title row paints a border in the theme's smooth-border color,
     * with system gray as the fallback passed to Theme.getColor.
     */
    protected void createPreviewHeader(Composite splitter) {
        final Composite cContainer = new Composite(splitter, SWT.BORDER);
        cContainer.setLayout(GridLayoutBuilder.swtDefaults()
                .spacing(0, 0)
                .margins(0, 0)
                .create());
        cContainer.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .create());
        final Composite previewArea = new Composite(cContainer, SWT.NONE);
        previewArea.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(2)
                .create());
        previewArea.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .create());
        previewArea.addMouseListener(new ExportOptionsPage(this));
        previewArea.addPaintListener(event -> DisplayDpi.drawBorders(event.gc,
                previewArea, Theme.getColor("smooth-border", Display.getDefault()
                        .getSystemColor(SWT.COLOR_GRAY)), false, true, false, false));
        Label t = new Label(previewArea, SWT.NONE);
        t.setText(String.format("%s preview", queryType.getDisplayName()));
        t.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .create());
        t.addMouseListener(new PreviewTitleClickListener(this));
        ToolBar title = (ToolBar) TextFactory.TOOLBAR.create(previewArea);
        ToolItem collapse = new ToolItem(title, SWT.PUSH);
        collapse.setImage(ColorPalette.getImage(IconKey.ExpandDown));
        collapse.addSelectionListener(new PreviewCollapseListener(this));
        createPreviewPane(cContainer);
    }

    /**
     * Maximizes treeHolder, which hides the preview header and pane, and brings back the one-line
     * bar so the preview can be reopened from there.
     */
    protected void expandPreview() {
        splitter.setMaximizedControl(treeHolder);
        GridData gData = ((GridData) previewComposite.getLayoutData());
        gData.heightHint = SWT.DEFAULT;
        gData.exclude = false;
        previewComposite.setVisible(true);
        containerComposite.layout(true, true);
    }

    private void createPreviewPane(Composite root) {
        previewPane = new ColorSelectionListener(root, owner);
    }

    /**
     * Columns are added in order name, status, last modified, last modified by; status and last
     * modified by exist only for a CustomColorListener owner with team sharing on.
     */
    private void createColumns() {
        TreeViewerColumn nameColumn = createNameColumn();
        TreeViewerColumn statusColumn = null;
        if (Feature.TEAM_SHARING.isEnabled()) {
            if (owner instanceof CustomColorListener) {
                statusColumn = createStatusColumn();
            }
        }
        createLastModifiedColumn();
        if (Feature.TEAM_SHARING.isEnabled()) {
            if (owner instanceof CustomColorListener) {
                createLastModifiedByColumn();
            }
        }
        if (Feature.TEAM_SHARING.isEnabled()) {
            if (owner instanceof CustomColorListener && !Platform.isLinux()) {
                final TreeViewerColumn statusColumnFinal = statusColumn;
                // Paints the status icon of each visible row into the status column
                treeView.addPaintListener(e -> {
                    // An empty tree has no rows to mark.
                    if (treeView.getItemCount() == 0)
                        return;
                    int itemHeight = treeView.getItemHeight();
                    // x lies just left of the middle of the status column: with name width 200 and
                    // status width 55, 200 + 27 = 227, minus 8 gives 219.
                    int imageColumnWidth = nameColumn.getColumn()
                            .getWidth();
                    if (statusColumnFinal != null)
                        imageColumnWidth += statusColumnFinal.getColumn()
                                .getWidth() / 2;

                    var xPos = imageColumnWidth - 8;

                    // Walks down from the top of the client area one item height at a time with
                    // getItem(Point), stopping at the first point with no item or no data; row n
                    // is drawn at y 3 + n * itemHeight, so with 20-pixel rows the third row's icon
                    // is at y 43.
                    Point clientArea = new Point(0, 0);
                    int row = 0;
                    while (true) {
                        var item = treeView.getItem(clientArea);
                        if (item != null) {
                            var node = (BookmarkNode) item.getData();
                            if (node == null)
                                break;
                            final Image lockImage = getStatusImage(node);
                            if (lockImage != null) {
                                e.gc.drawImage(lockImage, xPos, 3 + row * itemHeight);
                            }
                            ++row;
                            clientArea.y += itemHeight;
                        } else {
                            break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Weight 40 of the layout; sorting uses String.compareTo on names, so it is case-sensitive.
     */
    private TreeViewerColumn createNameColumn() {
        TreeViewerColumn column = new TreeViewerColumn(selectionView, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(40));
        column.getColumn()
                .setText(BookmarkColumn.NAME.getDescription(queryType));
        column.setLabelProvider(new ProfilerView(this));
        addSortableColumn(column.getColumn(),
                (BiFunction<BookmarkLeaf, BookmarkLeaf, Integer>) (r1, r2) -> r1.getName().compareTo(r2.getName()));
        return column;
    }

    /**
     * Weight 15 in the layout but a fixed, non-resizable width of 30 on Linux and 55 elsewhere,
     * with a Linux-specific label provider; tooltips are enabled for the whole viewer here.
     */
    private TreeViewerColumn createStatusColumn() {
        TreeViewerColumn column = new TreeViewerColumn(selectionView, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(15));
        column.getColumn()
                .setText(BookmarkColumn.STATUS.getDescription(queryType));
        column.getColumn()
                .setWidth(Platform.isLinux() ? 30 : 55);
        column.getColumn()
                .setResizable(false);
        column.setLabelProvider(Platform.isLinux() ? new LinuxStatusLabelProvider(this) : new StatusLabelProvider());
        ColumnViewerToolTipSupport.enableFor(selectionView);
        return column;
    }

    /**
     * Containers and nodes that are not leaves get no icon; a leaf whose query carries lock info
     * shows LockLocked, and every other leaf, including one without a BookmarkItem query, shows
     * SliderDotEnabled.
     */
    public Image getStatusImage(BookmarkNode node) {
        if (node instanceof BookmarkLeaf) {
            final BookmarkLeaf b = ((BookmarkLeaf) node);
            if (b.isContainer()) {
                return null;
            }
            final BookmarkItem t = b.getQuery();
            if (t instanceof BookmarkItem) {
                final BookmarkItem ct = (BookmarkItem) t;
                if (ct.getLockInfo() != null) {
                    return ColorPalette.getImage(IconKey.LockLocked);
                } else {
                    return ColorPalette.getImage(IconKey.SliderDotEnabled);
                }
            }
            return ColorPalette.getImage(IconKey.SliderDotEnabled);
        }
        return null;
    }

    /**
     * Weight 30; sorting uses Comparisons.compareNullable on last-modified values, so entries
     * missing that value still compare.
     */
    private void createLastModifiedColumn() {
        TreeViewerColumn column = new TreeViewerColumn(selectionView, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(30));
        column.getColumn()
                .setText(BookmarkColumn.LAST_MODIFIED.getDescription(queryType));
        column.setLabelProvider(new LastModifiedLabelProvider(this));
        addSortableColumn(column.getColumn(),
                (BiFunction<BookmarkLeaf, BookmarkLeaf, Integer>) (r1, r2) -> Comparisons
                        .compareNullable(r1.getMetadata()
                                .getLastModified(),
                                r2.getMetadata()
                                        .getLastModified()));
    }

    /**
     * Nulls sort first: null against "b" gives -1, "a" against null gives 1, and equal names, two
     * nulls included, give 0.
     */
    private void createLastModifiedByColumn() {
        TreeViewerColumn column = new TreeViewerColumn(selectionView, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(30));
        column.getColumn()
                .setText(BookmarkColumn.LAST_MODIFIED_BY.getDescription(queryType));
        column.setLabelProvider(new LastModifiedByLabelProvider(this));
        addSortableColumn(column.getColumn(), (BiFunction<BookmarkLeaf, BookmarkLeaf, Integer>) (r1, r2) -> {
            String user1 = r1.getMetadata()
                    .getLastModifiedBy();
            String user2 = r2.getMetadata()
                    .getLastModifiedBy();
            if (Objects.equals(user1, user2))
                return 0;
            else if (user1 == null)
                return -1;
            else if (user2 == null)
                return 1;
            else
                return user1.compareTo(user2);
        });
    }

    /**
     * A null event is ignored and leaves the preview unchanged.
     */
    private void onSelectionEvent(EventObject event) {
        if (event == null) {
            return;
        }
        updatePreview();
    }

    /**
     * With no selection or a folder, the preview is cleared at once and the node reported; a
     * leaf's saved query loads asynchronously and the pane is updated later on the UI thread. SQL
     * queries get the SQL editor mode, anything else, a null query included, gets JAVA_JSON.
     * Nothing happens when the saved-queries feature is unavailable.
     */
    final void updatePreview() {
        if (!AppEnvironment.requireFeature(treeView.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        BookmarkNode node = getCurrentNode();
        if (previewPane != null
                && (node == null || node instanceof FolderNode)) {
            previewPane.setLanguage(JsonEditorSettings.JAVA_JSON);
            previewPane.setQuery(null);
            selectionConsumer.accept(node);
        } else if (node instanceof BookmarkLeaf) {
            (((BookmarkLeaf) node).loadSavedQuery()).thenAccept(sq -> {
                JsonEditorSettings type = sq != null
                        && sq.getLanguage()
                        .equals(QueryLanguages.sql())
                        ? JsonEditorSettings.SQL : JsonEditorSettings.JAVA_JSON;
                DisplayDpi.asyncExec(treeView, () -> {
                    previewPane.setLanguage(type);
                    previewPane.setQuery(sq);
                    selectionConsumer.accept(node);
                });
            });
        }
    }

    /**
     * Counts only top-level items, so a tree whose roots are present but collapsed is not empty.
     */
    public boolean isEmpty() {
        if (treeView == null)
            return true;
        return treeView.getItems().length == 0;
    }

    public Tree getTree() {
        return this.treeView;
    }

    /**
     * Folder items in the selection are skipped; the list keeps the tree's selection order.
     */
    public List<BookmarkLeaf> getSelectedBookmarks() {
        if (treeView == null)
            return Collections.emptyList();
        TreeItem[] profilers = treeView.getSelection();
        List<BookmarkLeaf> outputProfs = new ArrayList<>();
        for (TreeItem ti : profilers) {
            Object data = ti.getData();
            if (data instanceof BookmarkLeaf)
                outputProfs.add(((BookmarkLeaf) data));
        }
        return outputProfs;
    }

    /**
     * Same filter as getSelectedBookmarks, so callers may cast each element to BookmarkLeaf.
     */
    public List getSelectedItems() {
        if (treeView == null)
            return Collections.emptyList();
        TreeItem[] profilers = treeView.getSelection();
        List outputProfs = new ArrayList();
        for (TreeItem ti : profilers) {
            Object data = ti.getData();
            if (data instanceof BookmarkLeaf)
                outputProfs.add(((BookmarkLeaf) data));
        }
        return outputProfs;
    }

    /**
     * Folders and container leaves are themselves expanded; a plain leaf gets its parent expanded
     * so it is visible. Nodes already expanded are left alone.
     */
    public void revealNode(BookmarkNode node) {
        if (node instanceof FolderNode || (node instanceof BookmarkLeaf && (((BookmarkLeaf) node).isContainer()))) {
            if (!selectionView.getExpandedState(node)) {
                treeExpander.expand(node);
            }
        } else {
            // Any node that is neither a folder nor a container is taken to be a leaf; the assert
            // only checks this when assertions are enabled.
            assert node instanceof BookmarkLeaf;
            if (!selectionView.getExpandedState(node.getParent())) {
                treeExpander.expand(node.getParent());
            }
        }
    }

    /**
     * A new query goes into the current node, as with the new-query shortcut.
     */
    public BookmarkNode createNew() {
        return getCurrentNode();
    }

    public void setCurrent(BookmarkNode node) {
        revealNode(node);
    }

    public boolean commit(BookmarkNode node) {
        return editNode(node);
    }

    /**
     * Priority is a single selected folder, then the first selected leaf, then null; a selection
     * of several folders with no leaf yields null.
     */
    public BookmarkNode getCurrentNode() {
        return getSingleSelectedFolder() != null ? getSingleSelectedFolder()
                : !getSelectedItems().isEmpty() ? ((BookmarkNode) getSelectedItems().get(0))
                : null;
    }

    /**
     * Returns a folder only when exactly one item is selected and it holds a FolderNode; any other
     * selection gives null.
     */
    public FolderNode getSingleSelectedFolder() {
        FolderNode parentNode = null;
        if (treeView == null) {
            return parentNode;
        }
        TreeItem[] profilers = treeView.getSelection();
        if (Arrays.stream(profilers)
                .count() == 1) {
            for (TreeItem ti : profilers) {
                Object data = ti.getData();
                if (data instanceof FolderNode)
                    parentNode = (FolderNode) data;
            }
        }
        return parentNode;
    }

    /**
     * Skipped once the search bar is disposed, as after the view is closed.
     */
    public void refreshSearch() {
        if (!DisplayDpi.isDisposed(this.searchBar)) {
            this.searchBar.refreshSearch();
        }
    }

    /**
     * While searching, every call expands the whole tree and sets allExpanded. After the search
     * ends, the first call collapses everything, reopens two levels and reapplies the provider's
     * saved expansion, then clears the flag so later calls do nothing.
     */
    private void applyExpandState() {
        if (isSearchActive()) {
            if (!allExpanded) {
                allExpanded = true;
            }
            selectionView.expandAll();
        } else if (allExpanded) {
            withoutRedraw(() -> {
                selectionView.collapseAll();
                selectionView.expandToLevel(2);
                contentProvider.restoreExpandedState();
            });
            allExpanded = false;
        }
    }

    /**
     * Reapplies the provider's saved expansion with painting off.
     */
    private void refreshTree() {
        withoutRedraw(() -> contentProvider.restoreExpandedState());
    }

    @Override
    public void setSearchOptions(boolean matchCase, boolean matchRegex) {
        searchBar.setOptions(matchCase, matchRegex);
        searchBar.refreshSearch();
    }

    /**
     * Counts matching leaves with a depth-first walk from the root nodes using an explicit stack;
     * a folder's name match is not counted, but its children are still visited. Without regex both
     * name and filter are lowercased, so "Orders" matches "ord". The count is returned; the
     * selection is cleared, the consumer is told null, and expansion follows the search state.
     */
    @Override
    public int search(String filter, boolean regex, boolean matchCase) {
        final String matchKey = regex ? filter : filter.toLowerCase();
        final Stack<BookmarkNode> stack = new Stack<>();
        stack.addAll(contentProvider.getRootNodes());
        final List<BookmarkLeaf> leaves = new ArrayList<>();
        while (!stack.isEmpty()) {
            final BookmarkNode node = stack.pop();
            final String name = regex ? node.getName() : node.getName().toLowerCase();
            if (name.contains(matchKey)) {
                if (node instanceof BookmarkLeaf) {
                    leaves.add(((BookmarkLeaf) node));
                }
            }
            if (!node.getChildren()
                    .isEmpty()) {
                stack.addAll(node.getChildren());
            }
        }
        selectionView.setSelection(StructuredSelection.EMPTY);
        selectionConsumer.accept(null);
        applyExpandState();
        return leaves.size();
    }

    @Override
    public boolean allowsSelection(int selSize) {
        return true;
    }

    @Override
    public void closeSearch() {
        if (searchBar.isSearchActive())
            searchBar.closeSearch();
    }

    @Override
    public void clearSelection() {
        selectionView.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Reported unsupported, which is why selectNextMatch and selectPreviousMatch do nothing.
     */
    @Override
    public boolean supportsNavigation() {
        return false;
    }

    @Override
    public void selectNextMatch() {

    }

    @Override
    public void selectPreviousMatch() {

    }

    @Override
    public boolean isSearchActive() {
        return searchBar.isSearchActive();
    }

    @Override
    public String getSearchHint() {
        return "";
    }

    @Override
    public void fillSearchMenu(Menu searchMenu) {

    }

    /**
     * The viewer refresh reapplies the search filter; with collapse true the expansion is not
     * touched.
     */
    @Override
    public void onSearchChanged(boolean collapse) {
        selectionView.refresh();
        if (!collapse) {
            applyExpandState();
        }
    }

    @Override
    public boolean isSearchVisible() {
        return searchBar.isSearchVisible();
    }

    @Override
    public boolean isViewDisposed() {
        return selectionView.getTree().isDisposed();
    }

    /**
     * Same follow-up as selectNode without changing the selection: preview update, relayout of a
     * CustomColorListener owner and fresh flags.
     */
    final void refreshSelectionState() {
        updatePreview();
        if (owner instanceof CustomColorListener) {
            ((CustomColorListener) owner).layout(true, true);
        }
        refreshConsumer.accept(new SelectionFlags(this, true));
    }
}
