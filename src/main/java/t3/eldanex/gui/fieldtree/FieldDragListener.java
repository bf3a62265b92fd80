package t3.eldanex.gui.fieldtree;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;

/**
 * A drag listener that is used in the extractor tree.
 */
class FieldDragListener extends DragSourceAdapter {

    FieldDragListener(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public void dragStart(DragSourceEvent event) {
        //Do not drag if no field is selected.
        List<FieldNode> currentSelection = owner.getSelectedFields();

        // A selection that includes _id cannot be dragged.
        boolean hasId = currentSelection.stream().anyMatch(f -> f.getName().equals("_id"));

        if (currentSelection.isEmpty() || hasId) {
            //Don't do the actual dragging.
            event.doit = false;
        }
        else {
            // The real payload is kept on the view. The drop side reads draggedFields, not the
            // transfer data.
            owner.draggedFields = currentSelection;
        }
    }
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            //Write the data to be dragged.
            //Ensure it is not null.
            event.data = "_";
        }
        //Do not drag this.
        else {
            event.doit = false;
        }
    }

    public void dragFinished(DragSourceEvent event) {
        //Drag ended.
        owner.draggedFields = null;
    }
}
