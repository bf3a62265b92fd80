/*
 * Feeds the extractor field tree from FieldNode objects. The input's FieldNodeArray entries become
 * the roots, and children, parent and hasChildren are read from each FieldNode.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.FieldNodeArray;

/**
 * Provides content for the extractor field tree.
 */
class FieldTreeContentProvider implements ITreeContentProvider {

    FieldTreeContentProvider(ExtractorView extractorView) {
        this.owner = extractorView;
    }
    final ExtractorView owner;

    public Object[] getElements(Object element) {
        // Any other input type throws ClassCastException, so the viewer's input must be a
        // FieldNodeArray array.
        var roots = (FieldNodeArray[])element;
        return roots;
    }

    @Override
    public Object[] getChildren(Object element) {
        var field = (FieldNode)element;
        return field.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        var field = (FieldNode)element;
        return field.getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        var field = (FieldNode)element;
        return field.hasChildren();
    }
}
