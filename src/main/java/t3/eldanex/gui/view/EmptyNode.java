package t3.eldanex.gui.view;

/**
 * The placeholder row of an array that has no content yet.
 */
final class EmptyNode extends ViewNode {

    EmptyNode(ViewNode parent) {
        super(parent);
    }

    @Override
    t3.utils.datasets.TreeNode getNode() {
        // No model node stands behind the placeholder; callers get null.
        return null;
    }
}
