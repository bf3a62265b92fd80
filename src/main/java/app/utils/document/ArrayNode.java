/*
 * Keeps an array field's elements as an ordered child list, named after their indexes. Appending
 * names each element after the current size, so names run 0 to n-1 while only appends happen.
 * Removing leaves later names stale until reindex renames them all. copy rebuilds the elements
 * through addElement, so a copy comes out renumbered.
 */
package app.utils.document;

import java.util.List;

/**
 * An array field: its elements are named after their index.
 */
public class ArrayNode extends GroupNode {

    public ArrayNode(String name) {
        super(name, FieldType.ARRAY);
    }

    public void addElement(DocumentField element) {
        // The name is taken before insertion, so with three elements the new one is named "3".
        element.setName(String.valueOf(children().size()));
        children().add(element);
        adopt(element);
    }

    /**
     * Removes the element at the index; the others keep their names until reindex.
     */
    public void removeElement(int index) {
        // Removing index 1 of elements 0, 1, 2 leaves the names 0 and 2.
        children().remove(index).setParent(null);
    }

    /**
     * Names every element after its current index.
     */
    public void reindex() {
        for (int i = 0; i < children().size(); i++) {
            children().get(i).setName(String.valueOf(i));
        }
    }

    public DocumentField get(int index) {
        return children().get(index);
    }

    public int size() {
        return children().size();
    }

    public DocumentField getFirst() {
        // Returns null on an empty array, where get(0) would throw.
        return children().isEmpty() ? null : children().get(0);
    }

    public DocumentField getLast() {
        return children().isEmpty() ? null : children().get(children().size() - 1);
    }

    public DocumentField getField(String name) {
        return getChild(name);
    }

    public List<DocumentField> getElements() {
        return getChildren();
    }

    public List<DocumentField> getFields() {
        return getChildren();
    }

    public List<DocumentField> getItems() {
        return getChildren();
    }

    @Override
    public DocumentField copy() {
        ArrayNode copy = new ArrayNode(name);
        for (DocumentField element : children()) {
            copy.addElement(element.copy());
        }
        return copy;
    }
}
