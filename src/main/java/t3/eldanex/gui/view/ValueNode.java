package t3.eldanex.gui.view;

/**
 * The value row under a field or array: the column, or the array's join.
 */
final class ValueNode extends ViewNode {
    /**
     * Named in full because this package has its own TreeNode interface.
     */
    final t3.utils.datasets.TreeNode node;

    ValueNode(ViewNode parent, t3.utils.datasets.TreeNode node) {
        super(parent);
        this.node = node;
    }

    @Override
    t3.utils.datasets.TreeNode getNode() {
        return node;
    }
}
