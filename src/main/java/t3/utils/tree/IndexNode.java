package t3.utils.tree;

import t3.utils.tree.folder.IndexesFolder;

/**
 * Tree node for one index of a collection, named "collection.index"; a hidden index is not visible.
 */
public class IndexNode extends AbstractNode {
    private final String collection;
    private final String index;

    public IndexNode(String collection, String index, boolean hidden, IndexesFolder parent) {
        super(collection + "." + index, parent);
        this.collection = collection;
        this.index = index;
        parent.addChild(this);
        setVisible(!hidden);
    }

    public String getCollectionName() {
        return collection;
    }

    public String getIndexName() {
        return index;
    }
}
