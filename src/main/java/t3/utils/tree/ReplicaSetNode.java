package t3.utils.tree;

/**
 * Tree node for the replica set of a connection, above the nodes of its members.
 */
public class ReplicaSetNode extends TreeNode {
    private final MongoDatabase2 connection;

    public ReplicaSetNode(MongoDatabase2 connection) {
        this.connection = connection;
    }

    @Override
    public String getName() {
        return "Replica Set";
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    /**
     * The node sits directly under its connection, so the connection is its parent in the tree.
     */
    @Override
    public TreeNode getParent() {
        return connection;
    }
}
