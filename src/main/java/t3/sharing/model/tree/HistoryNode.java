package t3.sharing.model.tree;

/**
 * A node of the query history tree.
 */
public interface HistoryNode extends TreeNode {
}
