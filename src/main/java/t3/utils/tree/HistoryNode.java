package t3.utils.tree;

/**
 * The history entry under a collection whose changes the collection history can record.
 */
public class HistoryNode extends TreeNode {
    private final CollectionRef collection;

    public HistoryNode(CollectionRef collection) {
        this.collection = collection;
    }

    @Override
    public String getName() {
        return "History";
    }

    @Override
    public TreeNode getParent() {
        return collection;
    }
}
