package t3.utils.tree;

import t3.utils.tree.folder.FunctionsFolder;

/**
 * Tree node for a stored JavaScript function of a database.
 */
public class FunctionRef extends AbstractNode {

    public FunctionRef(String name, FunctionsFolder parent) {
        super(name, parent);
        parent.addChild(this);
    }
}
