/*
 * Editing support whose prepare hook ignores the element it is given and asks the owner's view to
 * activate its current selection.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.EditingSupportBase;

class ActivateListener extends EditingSupportBase {
    final SelectionHolder selectionHolder;
    final TreeViewHolder owner;

    ActivateListener(TreeViewHolder owner, ColumnViewer viewer, SelectionHolder selectionHolder) {
        super(viewer);
        this.owner = owner;
        this.selectionHolder = selectionHolder;
    }

    @Override
    protected void prepare(Object rn) {
        owner.view.activateSelection();
    }
}
