/*
 * Labels each FieldTypeNode row of the field type list with the long description of its inferred
 * field type; any other element fails the cast.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the type description field for the field type list.
 */
class TypeDescriptionLabelProvider extends ColumnLabelProvider {

    TypeDescriptionLabelProvider(ViewContext viewContext) {
        this.owner = viewContext;
    }
    final ViewContext owner;
    @Override
    public String getText(Object element) {
        var iv = (FieldTypeNode)element;
        var inferredType = iv.getInferredType();
        return inferredType.getFieldType().toLongDescription();
    }
}
