package t3.eldanex.gui.fieldtree;

import app.utils.document.DocumentField;

/**
 * An entry of the field type list: the field whose type was inferred from the scanned documents.
 */
interface FieldTypeNode {
    /**
     * The field together with the type inferred for it by the scan.
     */
    DocumentField getInferredType();
}
