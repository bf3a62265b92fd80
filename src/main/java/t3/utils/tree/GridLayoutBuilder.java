package t3.utils.tree;

/**
 * An entry of the starred folder: a node of the tree the user starred.
 */
public class GridLayoutBuilder {
    private final TreeNode node;

    public GridLayoutBuilder(TreeNode node) {
        this.node = node;
    }

    public MongoCollection2 getDatabase() {
        return node.getDatabase();
    }
}
