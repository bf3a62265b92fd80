package t3.eldanex.gui.view;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * A view with a tree of rows: its selected row, the node being dragged, and the edit actions that
 * apply to the selection.
 */
abstract class TreeOwner extends Composite {
    DraggableNode draggedNode;

    TreeOwner(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Null when no row is selected.
     */
    abstract TreeNode getSelectedNode();

    public abstract Map<EditAction, Runnable> buildActions();

    public Map<EditAction, Runnable> getActions() {
        // Builds a new map on every call, so the actions follow the selection of the moment.
        return buildActions();
    }
}
