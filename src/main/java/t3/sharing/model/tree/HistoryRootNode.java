package t3.sharing.model.tree;

/**
 * The top of the query history tree; its folders are kept in the store's history folder.
 */
public class HistoryRootNode implements HistoryNode {
}
