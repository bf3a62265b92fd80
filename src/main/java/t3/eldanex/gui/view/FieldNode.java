/*
 * A tree row for one named field of an object. It holds the object, the field's name and the value
 * node, which getNode exposes to the labels and images.
 */
package t3.eldanex.gui.view;

import java.util.Objects;

import t3.utils.datasets.ContentNode;

/**
 * A field of an object: the object, the field's name and its value's node.
 */
final class FieldNode extends ViewNode implements DraggableNode {
    final ContentNode content;
    final String key;
    final t3.utils.datasets.TreeNode node;

    FieldNode(ViewNode parent, ContentNode content, String key, t3.utils.datasets.TreeNode node) {
        super(parent);
        this.content = content;
        this.key = key;
        this.node = node;
    }

    @Override
    t3.utils.datasets.TreeNode getNode() {
        return node;
    }

    @Override
    public boolean equals(Object other) {
        // The cast is reached only if super.equals passes first. Rows match only when they share
        // the same object instance and have an equal name, where null equals null.
        return super.equals(other) && ((FieldNode) other).content == content && Objects.equals(((FieldNode) other).key, key);
    }
}
