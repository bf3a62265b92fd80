package t3.eldanex.gui.view;

import t3.utils.datasets.TreeNode;

/**
 * Renames a field of an object: the object, the old and the new name.
 */
@FunctionalInterface
interface RenameHandler {
    /**
     * The names are passed as Object because the cell editor hands its value over that way.
     */
    void rename(TreeNode parent, Object oldValue, Object newValue);
}
