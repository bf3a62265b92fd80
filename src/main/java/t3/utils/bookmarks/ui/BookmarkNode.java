package t3.utils.bookmarks.ui;

import java.util.Collection;

import t3.utils.gui.icons.IconKey;

/**
 * Node of a bookmark tree, navigable up through getParent and down through getChildren.
 */
public interface BookmarkNode {

    /**
     * Opens the node.
     */
    void open();

    /**
     * Returns the name of the node.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the icon of the node.
     *
     * @return the icon
     */
    IconKey getIcon();

    /**
     * Returns the parent of this node.
     *
     * @return null if no parent exists
     */
    BookmarkNode getParent();

    /**
     * Returns the children of this node.
     *
     * @return the children
     */
    Collection getChildren();

    /**
     * Returns true if this node has no parent or its parent is the root, which has none.
     *
     * @return the condition
     */
    default boolean isTopLevel() {
        return this.getParent() == null ||
                this.getParent().getParent() == null;
    }
}
