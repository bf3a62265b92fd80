package app.utils.document;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An object field: children looked up by name, kept in insertion order, with a sorted view for
 * the alphabetical key order.
 */
public class DocumentArray extends GroupNode {
    // set by Document2 to itself; nested objects take their root from their parent
    protected Document2 rootDocument;
    /**
     * Refreshed only by sortChildren, so between calls it can lag behind the children.
     */
    protected DocumentField[] sortedChildren = new DocumentField[0];
    protected Comparator childComparator = new FieldNameComparator();

    public DocumentArray(String name) {
        super(name, FieldType.OBJECT);
    }

    public DocumentArray(DocumentField parent, String name, FieldType type) {
        super(parent, name, type);
    }

    @Override
    public Document2 getRoot() {
        // A non-null bTb takes precedence over rootDocument.
        return bTb != null ? bTb : rootDocument;
    }

    /**
     * No name check is made here, so a duplicate name can be added; isAllowed is the check for
     * callers.
     */
    public void addChild(DocumentField child) {
        children().add(child);
        adopt(child);
    }

    public void removeChild(DocumentField child) {
        // A child not held here is left alone, with its parent unchanged.
        if (children().remove(child)) {
            child.setParent(null);
        }
    }

    public void removeField(DocumentField field) {
        removeChild(field);
    }

    public void removeField(String name) {
        DocumentField child = getChild(name);
        if (child != null) {
            removeChild(child);
        }
    }

    public DocumentField getField(String name) {
        return getChild(name);
    }

    public boolean hasChild(String name) {
        return getChild(name) != null;
    }

    /**
     * The child before the given one in insertion order, null for the first.
     */
    public DocumentField getPreviousSibling(DocumentField child) {
        // A child not held here gives -1 and therefore null.
        int index = children().indexOf(child);
        return index > 0 ? children().get(index - 1) : null;
    }

    /**
     * The child before the given one in the sorted view, null for the first.
     */
    public DocumentField getPreviousSortedSibling(DocumentField child) {
        // The children are re-sorted on every call, so the result always matches the current
        // children, at the cost of a full sort per lookup.
        sortChildren();
        int index = Arrays.asList(sortedChildren).indexOf(child);
        return index > 0 ? sortedChildren[index - 1] : null;
    }

    protected void sortChildren() {
        sortedChildren = children().toArray(new DocumentField[0]);
        Arrays.sort(sortedChildren, childComparator);
    }

    /**
     * A child may join under a name that no other child has.
     */
    public boolean isAllowed(DocumentField child) {
        return isNameAllowed(child.getName());
    }

    public boolean isNameAllowed(String name) {
        // Null, empty and already-taken names are refused.
        return name != null && !name.isEmpty() && !hasChild(name);
    }

    /**
     * The content of append can be merged into node when node is a child of this object and both
     * have the same type.
     */
    public boolean canMerge(DocumentField node, DocumentField append) {
        // Only direct children qualify, not deeper descendants.
        return node.getParent() == this && node.getType() == append.getType();
    }

    public String getRootPath() {
        return getPathPrefix();
    }

    @Override
    public DocumentField copy() {
        DocumentArray copy = new DocumentArray(name);
        // The type is set again because the constructor sets OBJECT. rootDocument is not carried
        // over.
        copy.type = type;
        for (DocumentField child : children()) {
            copy.addChild(child.copy());
        }
        return copy;
    }
}
