package t3.eldanex.gui.view;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;

import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetNode;
import t3.utils.model.display.ColorScheme;

/**
 * A row of the field tree showing one node of the dataset model. Rows are equal when they show the
 * same node at the same place, so the viewer finds them again after a refresh.
 */
abstract class ViewNode implements TreeNode {
    final ViewNode parent;

    ViewNode(ViewNode parent) {
        this.parent = parent;
    }

    ViewNode getParentNode() {
        return parent;
    }

    /**
     * The model node this row shows, or null for a placeholder.
     */
    abstract t3.utils.datasets.TreeNode getNode();

    /**
     * The context of the nearest dataset at or above this row; a row holding an array is scoped to the array's own
     * dataset.
     */
    DatasetContext getContext() {
        // Walks up until a row shows a DatasetNode.
        return getNode() instanceof DatasetNode ? ((DatasetNode) getNode()).getContext() : parent.getContext();
    }

    ColorScheme getColorScheme() {
        return parent.getColorScheme();
    }

    @Override
    public String getLabel() {
        // Label, colour and tooltip all come from FieldTreeView for the row's node.
        return FieldTreeView.labelFor(getNode());
    }

    @Override
    public Color getForeground() {
        return FieldTreeView.colorFor(getNode(), getColorScheme());
    }

    @Override
    public String getTooltip() {
        return FieldTreeView.tooltipFor(getNode());
    }

    @Override
    public boolean equals(Object other) {
        // Nodes are compared by identity and parents by equals, so the whole chain up to the root
        // must match. The same node shown under two parents gives two unequal rows.
        return other != null && other.getClass() == getClass() && ((ViewNode) other).getNode() == getNode()
                && Objects.equals(((ViewNode) other).parent, parent);
    }

    @Override
    public int hashCode() {
        // Only the node is hashed; rows that are equal show the same node, so they hash alike.
        return System.identityHashCode(getNode());
    }
}
