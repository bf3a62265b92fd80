package t3.eldanex.gui.view;

import t3.utils.datasets.ContentNode;

/**
 * The placeholder row of an object that has no fields yet.
 */
final class ObjectNode extends ViewNode {
    final ContentNode content;

    ObjectNode(ViewNode parent, ContentNode content) {
        super(parent);
        this.content = content;
    }

    @Override
    t3.utils.datasets.TreeNode getNode() {
        // The placeholder stands for the object itself, so actions on this row act on the object.
        return content;
    }
}
