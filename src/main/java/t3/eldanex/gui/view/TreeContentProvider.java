/*
 * Feeds the field tree to a JFace tree viewer. The input model gives one root row, and
 * FieldTreeView builds the children from the root dataset's content, a field's node, or an array's
 * child. The display mode is read only when the root row is made.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.JoinNode;
import t3.utils.model.display.DisplayMode;

/**
 * The rows of the field tree: the root dataset, then the fields of each object, a value row under
 * each column or array, and the content of each array under its value row.
 */
class TreeContentProvider implements ITreeContentProvider {
    private DisplayMode displayMode = DisplayMode.DEFAULT;

    void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public Object[] getElements(Object input) {
        DatasetModel model = (DatasetModel) input;
        if (model == null || model.getRoot() == null) {
            return new Object[0];
        }
        // A new root row is made on each call, so a changed display mode shows only after the
        // viewer asks again.
        return new Object[]{new DatasetRootNode(model.getRoot(), displayMode.get(model))};
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof DatasetRootNode) {
            return FieldTreeView.createChildren((ViewNode) element, ((DatasetRootNode) element).dataset.getContent()).toArray();
        }
        if (element instanceof FieldNode) {
            return FieldTreeView.createChildren((ViewNode) element, ((FieldNode) element).node).toArray();
        }
        // Only a value row over an array has children; a value row over a column is a leaf.
        if (element instanceof ValueNode && ((ValueNode) element).node instanceof JoinNode) {
            return FieldTreeView.createChildren((ViewNode) element, ((JoinNode) ((ValueNode) element).node).getChild()).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return ((ViewNode) element).getParentNode();
    }

    @Override
    public boolean hasChildren(Object element) {
        // Builds the whole child list just to test whether it is empty.
        return getChildren(element).length > 0;
    }
}
