/*
 * Turns an edit activation in the viewer into the owning tree's EDIT action, running it only when
 * the owner currently offers that action.
 */
package t3.eldanex.gui.view;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.EditingSupportBase;

class EditDoubleClickListener extends EditingSupportBase {
    final TreeOwner owner;

    EditDoubleClickListener(TreeOwner owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected void prepare(Object item) {
        // The map is fetched on each activation, so it reflects the current selection's available
        // actions.
        Map map = owner.getActions();
        if (map.containsKey(EditAction.EDIT)) {
            ((Runnable) map.get(EditAction.EDIT)).run();
        }
    }
}
