package app.utils;

import org.eclipse.jface.viewers.TreeViewer;

import t3.eldanex.gui.results.DataItemNode;

/**
 * The tree viewer of pipeline stages that the stage label providers read from.
 */
class NodeTreeModel {

    final TreeViewer treeViewer;

    NodeTreeModel(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * The stage an element of the tree stands for, or null if it is not a stage.
     */
    DataItemNode getItem(Object element) {
        return element instanceof DataItemNode ? (DataItemNode) element : null;
    }
}
