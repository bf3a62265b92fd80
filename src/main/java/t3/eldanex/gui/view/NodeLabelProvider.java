/*
 * Column label provider that takes each element's text and foreground colour from the ViewNode
 * itself. Every element must be a ViewNode, and a null colour keeps the default.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class NodeLabelProvider extends ColumnLabelProvider {
    final FieldTreeView view;

    NodeLabelProvider(FieldTreeView view) {
        this.view = view;
    }


    @Override
    public String getText(Object element) {
        return ((ViewNode) element).getLabel();
    }

    @Override
    public Color getForeground(Object element) {
        return ((ViewNode) element).getForeground();
    }
}
