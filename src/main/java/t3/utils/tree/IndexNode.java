package t3.utils.tree;

import t3.utils.tree.folder.IndexesFolder;

/**
 * Tree node for one index of a collection, named "collection.index"; a hidden index is not visible.
 */
public class IndexNode extends AbstractNode {

    public IndexNode(String collection, String index, boolean hidden, IndexesFolder parent) {
        super(collection + "." + index, parent);
        parent.addChild(this);
        setVisible(!hidden);
    }
}
