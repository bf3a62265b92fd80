package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The field name column: a field's name with the icon of its value; other rows show only the icon.
 */
class ReferenceIndex extends ColumnLabelProvider {
    final FieldTreeView view;

    ReferenceIndex(FieldTreeView view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        // Rows that are not fields get empty text, not null, so only their icon shows.
        return element instanceof FieldNode ? ((FieldNode) element).key : "";
    }

    @Override
    public Image getImage(Object element) {
        // Every element of this tree must be a ViewNode, or this cast fails.
        return FieldTreeView.imageFor(((ViewNode) element).getNode());
    }
}
