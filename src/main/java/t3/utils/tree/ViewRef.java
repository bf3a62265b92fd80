package t3.utils.tree;

import t3.utils.tree.folder.FolderNode;

/**
 * Tree node for a view: a collection entry of the views folder that also knows what it is defined on.
 */
public class ViewRef extends CollectionRef {

    /**
     * The view's definition as the server lists it.
     */
    public static class Definition {
        public final String viewOn;

        public Definition(String viewOn) {
            this.viewOn = viewOn;
        }
    }

    /**
     * Set once at construction; viewOn is null when the listing gave the view no viewOn option.
     */
    public final Definition definition;

    public ViewRef(String name, String viewOn, FolderNode parent) {
        super(name, parent);
        this.definition = new Definition(viewOn);
    }
}
