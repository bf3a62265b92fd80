/*
 * Reorders fields in the field tree by drag and drop. validateDrop accepts a drop only when the
 * node the view stores as dragged and the drop target are both fields of the same object instance.
 * performDrop then moves the dragged field through the view's action handler until it takes the
 * target's place.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Moves the dragged field to the place of the field it is dropped on, within the same object.
 */
class FieldDropListener extends ViewerDropAdapter {
    final FieldTreeView view;

    FieldDropListener(FieldTreeView view, TreeViewer viewer) {
        super(viewer);
        this.view = view;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // The content is compared with ==, so two objects that are equal but distinct never
        // exchange fields.
        return view.draggedNode instanceof FieldNode && target instanceof FieldNode
                && ((FieldNode) target).content == ((FieldNode) view.draggedNode).content;
    }

    @Override
    public boolean performDrop(Object data) {
        FieldNode dragged = (FieldNode) view.draggedNode;
        FieldNode target = (FieldNode) getCurrentTarget();
        // Both positions are read from the object's current field order before any move is made.
        int from = dragged.content.getFieldNames().indexOf(dragged.key);
        int to = dragged.content.getFieldNames().indexOf(target.key);
        // Each call shifts the dragged key by one place. For example, from 1 to 4 takes three
        // moveFieldDown calls. At most one of the two loops runs, and neither runs when from
        // equals to.
        for (int i = from; i < to; i++) {
            view.actionHandler.moveFieldDown(dragged.content, dragged.key);
        }
        for (int i = from; i > to; i--) {
            view.actionHandler.moveFieldUp(dragged.content, dragged.key);
        }
        return true;
    }
}
