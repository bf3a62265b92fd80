/*
 * Wraps one ArrayNode as the only child of a Document2 of type ARRAY_DOCUMENT. The constructor
 * walks every field below the wrapped node and makes this object their root. The overrides turn
 * down any further children, merges and names, so the wrapped node stays the only child.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayDocumentField extends Document2 {

    public ArrayDocumentField(ArrayNode value) {
        type = FieldType.ARRAY_DOCUMENT;
        // Goes through the superclass on purpose, because this class's own addChild override does
        // nothing.
        super.addChild(value);
        linkChildren(value);
    }

    @Override
    public void addChild(DocumentField node) {
    }

    @Override
    public boolean canMerge(DocumentField node, DocumentField append) {
        return false;
    }

    @Override
    public boolean isAllowed(DocumentField child) {
        return false;
    }

    @Override
    public boolean isNameAllowed(String name) {
        return false;
    }

    /**
     * Provides access to wrapped ArrayNode object which normally is hidden from it.
     * @return wrapped ArrayNode object
     */
    public ArrayNode getWrappedObject() {
        // Reads element 0 of value as a list; this holds only while value is that list with the
        // wrapped node first.
        return (ArrayNode) (((ArrayList) value).get(0));
    }

    // Sets this document as root of every field below the wrapped object.
    private void linkChildren(ArrayNode wrappedValue) {
        // The list serves as a FIFO queue: remove(0) takes the oldest entry, so fields are visited
        // breadth-first, and the wrapped node itself is not relinked.
        List<DocumentField> members = new ArrayList();
        for (DocumentField bean : (List<DocumentField>) wrappedValue.getFields()) {
            members.add(bean);
        }
        while (!members.isEmpty()) {
            DocumentField node = members.remove(0);
            node.bTb = this;
            if (node instanceof ArrayNode) {
                for (DocumentField bean : (List<DocumentField>) ((ArrayNode) node).getFields()) {
                    members.add(bean);
                }
            } else if (node instanceof DocumentArray) {
                // Children of ArrayNode and DocumentArray are queued; any other field is a leaf
                // and ends its branch.
                for (Object c : ((DocumentArray) node).getChildren()) {
                    members.add((DocumentField) c);
                }
            }
        }
    }

}
