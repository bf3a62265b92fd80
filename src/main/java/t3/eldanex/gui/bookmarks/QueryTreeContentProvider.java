/*
 * Tree content provider for bookmark folders and queries that filters what the base node provider
 * returns. Top-level elements are cut down to folder nodes, and to available ones only when
 * onlyAvailable is set. Children are cut down to bookmark nodes that pass acceptsNode, which uses
 * the hideUnsupported flag and the tab set by setCurrentTab. Listeners registered here run
 * whenever notifyRefreshListeners is called.
 */
package t3.eldanex.gui.bookmarks;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.resources.ItemKind;
import t3.sharing.QuickShareInvite;
import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.FolderNode;
import t3.model.tree.nodes.NodeContentProvider;
import t3.utils.find.FindQuery;
import t3.utils.bookmarks.ui.BookmarkTab;

public class QueryTreeContentProvider extends NodeContentProvider implements ITreeContentProvider {
    /**
     * Keeps registration order and ignores duplicate adds; forEach on this synchronized set runs
     * every listener while holding the set's lock.
     */
    protected final Set<Runnable> refreshListeners = Collections.synchronizedSet(new LinkedHashSet<>());
    private final boolean hideUnsupported;
    private final boolean onlyAvailable;


    /**
     * Compared with BookmarkTab constants in acceptsNode; with null or any unlisted value, every
     * unsupported node that is not hidden is accepted.
     */
    private Object currentTab;

    public QueryTreeContentProvider(final TreeViewer treeViewer,
                                    final boolean hideUnsupported,
                                    final boolean onlyAvailable) {
        super(MainWindow.getCurrent(), treeViewer, QuickShareInvite.BOOKMARK);
        this.hideUnsupported = hideUnsupported;
        this.onlyAvailable = onlyAvailable;
    }

    public void setCurrentTab(Object tabObject) {
        this.currentTab = tabObject;
    }

    // Root Bookmark Items filter
    @Override
    public Object[] getElements(Object elem) {
        // Roots that are not folders are dropped; with onlyAvailable set, unavailable folders are
        // dropped too.
        Object[] result = super.getElements(elem);
        return Arrays.stream(result)
                .filter(FolderNode.class::isInstance)
                .map(FolderNode.class::cast)
                .filter(b -> !onlyAvailable || b.isAvailable())
                .toArray();
    }

    // Children bookmark items filter
    @Override
    public Object[] getChildren(Object elem) {
        Object[] result = super.getChildren(elem);
        return filterChildren(result);
    }

    public BookmarkNode getRootNode() {
        return rootNode;
    }

    private Object[] filterChildren(Object[] result) {

        return Arrays.stream(result)
                .filter(BookmarkNode.class::isInstance)
                .map(BookmarkNode.class::cast)
                .filter(this::acceptsNode)
                .toArray();

    }
    /**
     * Supported content is always accepted. Unsupported content is rejected when hideUnsupported
     * is set; otherwise it is kept only if its item kind matches the current tab. Example: on
     * SQL_TAB an unsupported script item is rejected, but with an unlisted tab it is shown.
     */
    private boolean acceptsNode(BookmarkNode node) {
        if (node.getNode() == null) {
            return false;
        }
        if (node.getNode().getContent().isSupported()) {
            return true;
        }
        if (!node.getNode().getContent().isSupported() && hideUnsupported) {
            return false;
        }

        final ItemKind itemKind = node.getNode().getContent().getItemKind();

        // Collection and export-query tabs accept only find-document kinds.
        if (Objects.equals(BookmarkTab.COLLECTION_TAB, currentTab)
                ||
                Objects.equals(BookmarkTab.EXPORT_QUERY_TAB, currentTab)
        ) {
            return FindQuery.documentType().equals(itemKind);
        } else if (Objects.equals(BookmarkTab.INTELLI_SHELL, currentTab)) {
            return ScriptBookmark.scriptType().equals(itemKind);
        } else if (Objects.equals(BookmarkTab.AGGREGATION_EDITOR, currentTab)
                ||
                Objects.equals(BookmarkTab.EXPORT_AGGREGATION_TAB, currentTab)
        ) {
            return Bookmark.defaultItemType().equals(itemKind);
        } else if (Objects.equals(BookmarkTab.SQL_TAB, currentTab)) {
            return SavedQuery.sqlType().equals(itemKind);
        }
        return true;
    }
    @Override
    public void notifyRefreshListeners() {
        refreshListeners.forEach(Runnable::run);
    }

    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(Runnable listener) {
        refreshListeners.remove(listener);
    }
}
