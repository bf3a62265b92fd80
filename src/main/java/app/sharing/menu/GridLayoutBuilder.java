/*
 * Builds the node tree of the resources pane under one root node and hands its top nodes to a
 * callback. reload empties the root, then adds, in this order, a connections node with the saved
 * connections nested by parent id, a queries node with folders and saved queries nested by folder
 * id, one node per shared folder and one per pending invitation. Each node is created with its
 * parent and is not kept here; the top nodes are read back from the root's children at the end.
 */
package app.sharing.menu;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.sharing.SharedFolder;
import t3.sharing.account.AccountClient;
import t3.sharing.account.AccountClient.Invitation;
import t3.sharing.team.tree.ResourceModel;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

/**
 * The content of the My Resources tree: the saved MongoDB connections and the saved queries of this machine,
 * then the shared folders and the pending invitations of the signed-in account.
 */
public class GridLayoutBuilder extends ResourceModel {

	/**
	 * The query stores whose saved items appear; items of any other store are left out of the
	 * tree.
	 */
	private static final List<QueryStore> STORES = List.of(QueryStore.FIND, QueryStore.AGGREGATION, QueryStore.SCRIPT, QueryStore.SQL);

	private final EditorSupportBase root;
	private final Consumer<List<EditorSupportBase>> onLoaded;
	private List<EditorSupportBase> roots = List.of();

	GridLayoutBuilder(EditorSupportBase root, Consumer<List<EditorSupportBase>> onLoaded) {
		this.root = root;
		this.onLoaded = onLoaded;
	}

	public List<EditorSupportBase> getRoots() {
		return roots;
	}

	@Override
	public void reload() {
		// Without this, a second reload would add every node again next to the old ones.
		root.getChildren().clear();
		DpiUtil connections = new DpiUtil(root, "My Connections");
		addConnections(connections, null);
		QueryItem queries = new QueryItem(root, "My Queries", new AllQueriesTarget());
		addQueries(queries, QueryStore.getRootFolderId());
		for (SharedFolder folder : AccountClient.getSharedFolders()) {
			new SharedFolderItem(root, folder);
		}
		for (Invitation invitation : AccountClient.getInvitations()) {
			String label = invitation.getName() + " (from " + invitation.getFrom() + ")";
			// Quick-share invitations and other invitations get different node types; both carry
			// the invitation id.
			if (invitation.isQuickShare()) {
				new SortMode(root, invitation.getId(), label);
			} else {
				new ProfilerColumnSet(root, invitation.getId(), label);
			}
		}
		// Copied so that later changes to the root's children don't show through the list handed
		// out.
		roots = List.copyOf(root.getChildren());
		onLoaded.accept(roots);
	}

	/**
	 * Depth first: a connection is added when its parent id equals parentId (null for the top
	 * level), and a group then gets its own members below it. Entries that aren't Connection2 are
	 * skipped, along with everything below them.
	 */
	private static void addConnections(EditorSupportBase parent, UUID parentId) {
		for (ConnectionInfo info : ConnectionManager.getInstance().getConnectionRegistry().getAll()) {
			if (Objects.equals(info.getParentId(), parentId) && info instanceof Connection2) {
				ConnectionResourceItem item = new ConnectionResourceItem(parent, (Connection2) info);
				if (info.isGroup()) {
					addConnections(item, info.getId());
				}
			}
		}
	}

	/**
	 * Subfolders come before the folder's own queries, and each subfolder is filled completely
	 * before the next one.
	 */
	private static void addQueries(EditorSupportBase parent, UUID folderId) {
		for (QueryFolder folder : QueryStore.folderTree.getChildren(folderId)) {
			addQueries(new QueryItem(parent, folder.getName(), new AllQueriesTarget()), folder.getId());
		}
		for (QueryStore store : STORES) {
			for (t3.eldanex.gui.store.BookmarkItem query : store.getItems()) {
				if (Objects.equals(query.getParentId(), folderId)) {
					new BookmarkItem(parent, query);
				}
			}
		}
	}
}
