package app.utils.document;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A field that holds child fields: the common base of objects (DocumentArray) and arrays
 * (ArrayNode). The children are kept in order in the field's value.
 */
public class GroupNode extends DocumentField {

    public GroupNode(String name, FieldType type) {
        super(name, type, new ArrayList<DocumentField>());
    }

    public GroupNode(DocumentField parent, String name, FieldType type) {
        super(parent, name, type, new ArrayList<DocumentField>());
    }

    /**
     * The live list of children.
     */
    protected List<DocumentField> children() {
        // Both constructors store an ArrayList here, which this cast relies on.
        return (List<DocumentField>) value;
    }

    /**
     * Makes this the parent of the child and gives the child and everything below it this
     * field's root.
     */
    protected void adopt(DocumentField child) {
        // Every node from getSubtree gets this field's root in bTb, so a moved subtree no longer
        // points at its old root.
        child.setParent(this);
        Document2 root = getRoot();
        for (Object node : child.getSubtree()) {
            ((DocumentField) node).bTb = root;
        }
    }

    /**
     * A copy of the children list, in order.
     */
    @Override
    public List<DocumentField> getChildren() {
        // Changes to the returned list do not reach this node.
        return new ArrayList<>(children());
    }

    public List<DocumentField> getChildrenByType(FieldType type) {
        // Only exact matches count, so ARRAY does not select ARRAY_DOCUMENT children.
        return children().stream().filter(c -> c.getType() == type).collect(Collectors.toList());
    }

    public DocumentField getFieldByName(String name) {
        return getChild(name);
    }

    @Override
    public DocumentField getChild(String name) {
        // The first child with the name wins; null when none has it.
        for (DocumentField child : children()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public int getChildCount() {
        return children().size();
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
