/*
 * Lets tree nodes be dragged as text. dragStart accepts only a selected DraggableNode and records
 * it on the owner. dragSetData supplies a token payload for text transfers. dragFinished clears
 * the recorded node so the next drag starts fresh.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class DragSourceListener extends DragSourceAdapter {
    final TreeOwner owner;

    DragSourceListener(TreeOwner owner) {
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        TreeNode node = owner.getSelectedNode();
        // Cancels the drag when nothing is selected or when the selected node is not draggable.
        if (node == null) {
            event.doit = false;
        } else if (!(node instanceof DraggableNode)) {
            event.doit = false;
        } else {
            owner.draggedNode = (DraggableNode) node;
        }
    }

    public void dragSetData(DragSourceEvent event) {
        if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
        } else {
            // Placeholder payload; the dragged node itself is kept on the owner
            event.data = "_";
        }
    }

    public void dragFinished(DragSourceEvent event) {
        owner.draggedNode = null;
    }
}
