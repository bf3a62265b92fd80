package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one collection node, in the order they were added.
 */
public class FieldContainer {
    private final CollectionRef collection;
    private final List<FieldNode> fields = new ArrayList<>();

    public FieldContainer(CollectionRef collection) {
        this.collection = collection;
    }

    public void add(FieldNode field) {
        fields.add(field);
    }

    public void remove(FieldNode field) {
        fields.remove(field);
    }

    public List getFields() {
        return fields;
    }

    public void clear() {
        fields.clear();
    }
}
