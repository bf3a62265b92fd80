/*
 * Base label provider for tree cells. getText sends item nodes to the subclass's getItemText and
 * group nodes to getGroupText, which returns an empty string by default. getForeground greys out
 * items that the model reports as disabled.
 */
package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.results.DataGroupNode;
import t3.eldanex.gui.results.DataItemNode;

abstract class TreeLabelProvider extends ColumnLabelProvider implements IColorProvider {

    final NodeTreeModel model;
    final Color disabledForeground;
    final Composite composite;

    TreeLabelProvider(NodeTreeModel model, Composite composite) {
        this.model = model;
        this.composite = composite;
        // The disabled color is fetched once from the composite's display, so composite must be
        // live when the provider is built.
        this.disabledForeground = composite.getShell().getDisplay().getSystemColor(18);
    }

    @Override
    public Color getForeground(Object element) {
        DataItemNode node = model.getItem(element);
        // Elements that the model maps to no item keep the default foreground.
        return (node != null && !node.isEnabled()) ? disabledForeground : super.getForeground(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DataItemNode) {
            DataItemNode node = (DataItemNode) element;
            return getItemText(node);
        } else if(element instanceof DataGroupNode) {
            DataGroupNode node = (DataGroupNode) element;
            return getGroupText( node );
        }
        // Any other element gets null text.
        return null;
    }

    protected abstract String getItemText(DataItemNode item);

    protected String getGroupText(DataGroupNode group) { return ""; }

}
