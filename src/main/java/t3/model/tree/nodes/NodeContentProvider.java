package t3.model.tree.nodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.sharing.QuickShareInvite;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.gui.SearchBar;

/**
 * The content of a saved-query tree: the folders of the local query store with the saved queries of the kinds
 * shown. It keeps which folders the user expanded and which nodes are marked, and rebuilds itself from the store
 * on refresh.
 */
public class NodeContentProvider implements ITreeContentProvider {

	protected final TreeViewer viewer;
	protected final QuickShareInvite type;
	protected RootFolderNode rootNode;
	private final Set<String> expandedIds = new HashSet<>();
	private final Set<String> markedIds = new HashSet<>();
	private final List<QueryStore> stores = List.of(QueryStore.FIND, QueryStore.SQL, QueryStore.AGGREGATION,
			QueryStore.SCRIPT);
	private SearchBar searchBar;
	private Object owner;

	public NodeContentProvider(MainWindow window, TreeViewer viewer, QuickShareInvite type) {
		this.viewer = viewer;
		this.type = type;
	}

	/**
	 * Builds the tree and hands it to the viewer.
	 *
	 * @param expandRoot whether the top folder starts expanded
	 * @param tab the query bar or window the tree serves, or null
	 */
	public void init(boolean expandRoot, BookmarkTab tab) {
		// Before rebuild, so a subclass that filters by tab already has the tab while the tree is
		// built.
		setCurrentTab(tab);
		rebuild();
		if (expandRoot) {
			// After rebuild, because the root node exists only then.
			expandedIds.add(rootNode.getId());
		}
		// The content provider has to be set before the input; the provider itself is the input.
		viewer.setContentProvider(this);
		viewer.setInput(this);
	}

	private void rebuild() {
		// Every node is created anew; expanded and marked state survive because they are kept by
		// id.
		rootNode = new RootFolderNode(QueryStore.getRootFolder());
		addChildren(rootNode, QueryStore.getRootFolderId());
	}

	private void addChildren(FolderNode node, UUID folderId) {
		// Subfolders come first, then the queries of each store in the order of stores.
		for (QueryFolder folder : QueryStore.folderTree.getChildren(folderId)) {
			addChildren(new FolderNode(folder, node), folder.getId());
		}
		for (QueryStore store : stores) {
			for (BookmarkItem item : store.getItems()) {
				// Every item of every store is checked for each folder; Objects.equals also
				// matches a null parent id to a null folder id.
				if (Objects.equals(item.getParentId(), folderId)) {
					new BookmarkLeaf(item, node);
				}
			}
		}
	}

	/**
	 * Sets what the tree serves; subclasses that show only some kinds of queries use it.
	 */
	public void setCurrentTab(Object tab) {
	}

	public BookmarkNode getRootNode() {
		return rootNode;
	}

	public List<BookmarkNode> getRootNodes() {
		return rootNode == null ? List.of() : List.of(rootNode);
	}

	@Override
	public Object[] getElements(Object input) {
		// The input is ignored; the root folder is the only top element, and there is none before
		// init.
		return getRootNodes().toArray();
	}

	@Override
	public Object[] getChildren(Object parent) {
		return ((BookmarkNode) parent).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((BookmarkNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void setSearchBar(SearchBar searchBar) {
		this.searchBar = searchBar;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public void onExpanded(BookmarkNode node) {
		expandedIds.add(node.getId());
	}

	public void onCollapsed(BookmarkNode node) {
		expandedIds.remove(node.getId());
	}

	/**
	 * Expands the folders the user left expanded.
	 */
	public void restoreExpandedState() {
		for (BookmarkNode node : allNodes()) {
			// allNodes lists a parent before its children, so parents expand first.
			if (expandedIds.contains(node.getId())) {
				viewer.setExpandedState(node, true);
			}
		}
	}

	public void markNodes(List<String> ids) {
		// Marks add up until clearMarkedNodes and survive refreshes.
		markedIds.addAll(ids);
	}

	public void clearMarkedNodes() {
		markedIds.clear();
	}

	public boolean isMarked(BookmarkNode node) {
		return markedIds.contains(node.getId());
	}

	/**
	 * Reads the store again and selects the nodes with the given ids, showing them.
	 */
	public void refreshAndSelect(List<String> ids) {
		refreshPaths(ids);
		List<BookmarkNode> selected = new ArrayList<>();
		for (BookmarkNode node : allNodes()) {
			if (ids.contains(node.getId())) {
				selected.add(node);
				viewer.reveal(node);
			}
		}
		// With no match the current selection stays as it was.
		if (!selected.isEmpty()) {
			viewer.setSelection(new StructuredSelection(selected), true);
		}
	}

	/**
	 * Reads the store again and refreshes the tree, keeping the user's expanded folders.
	 */
	public void refreshPaths(List<String> ids) {
		rebuild();
		// Setting the input again drops the viewer's expansion, which the next line puts back.
		viewer.setInput(this);
		restoreExpandedState();
		notifyRefreshListeners();
	}

	public void showNode(FolderNode node) {
		viewer.reveal(node);
		viewer.setExpandedState(node, true);
		// Saved so the folder stays open after the next refresh.
		onExpanded(node);
	}

	public void notifyRefreshListeners() {
	}

	private List<BookmarkNode> allNodes() {
		List<BookmarkNode> nodes = new ArrayList<>();
		List<BookmarkNode> pending = new ArrayList<>(getRootNodes());
		// Depth-first with an explicit stack, so deep folder trees need no recursion.
		while (!pending.isEmpty()) {
			BookmarkNode node = pending.remove(pending.size() - 1);
			nodes.add(node);
			pending.addAll(node.getChildren());
		}
		return nodes;
	}
}
