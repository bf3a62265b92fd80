package t3.eldanex.gui.view;

/**
 * A row that can be dragged to another place in its tree.
 */
interface DraggableNode extends TreeNode {
}
