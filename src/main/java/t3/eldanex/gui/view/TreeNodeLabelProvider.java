/*
 * Draws each tree row from the TreeNode element itself, taking its label, text color and tooltip.
 * Changing how a node looks therefore means changing the node, not this provider.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class TreeNodeLabelProvider extends ColumnLabelProvider {
    final TreeOwner owner;

    TreeNodeLabelProvider(TreeOwner owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        TreeNode node = (TreeNode) element;
        return node.getLabel();
    }

    @Override
    public Color getForeground(Object element) {
        TreeNode node = (TreeNode) element;
        return node.getForeground();
    }

    @Override
    public String getToolTipText(Object element) {
        TreeNode node = (TreeNode) element;
        return node.getTooltip();
    }
}
