/*
 * Labels unwind tree rows. UnwindNodes read "Unwind <arrayPath> into extractedValue", extracted
 * fields inside an unwind get the extractedValue prefix, and every other FieldNode shows its
 * qualified name.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the field labels for the unwind tree.
 */
class UnwindLabelProvider extends ColumnLabelProvider {

    UnwindLabelProvider(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public String getText(Object node) {

        if(node instanceof t3.eldanex.gui.fieldtree.nodes.UnwindNode) {
            var v = (t3.eldanex.gui.fieldtree.nodes.UnwindNode)node;
            return "Unwind " + v.getArrayPath() + " into extractedValue";
        }
        //Fields inside an unwind are shown with the 'extractedValue.' prefix
        if(node instanceof t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode) {
            var v = (t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode)node;
            if(v.isUnwindChild()) {
                String qualifiedField = v.getQualifiedName();
                // For example, the qualified name a.b gives extractedValue.a.b, while an empty
                // name gives just extractedValue with no trailing dot.
                return "extractedValue" + ((qualifiedField.isEmpty()) ? "" : "." + qualifiedField);
            }
        }

        // Elements that are not FieldNodes fail this cast.
        var v = (t3.eldanex.gui.fieldtree.nodes.FieldNode)node;
        return v.getQualifiedName();
    }
}
