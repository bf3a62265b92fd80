package t3.eldanex.gui.view;

/**
 * Gives a table's column providers its view.
 */
class TreeViewHolder {
    /**
     * The view whose selection the column providers read.
     */
    final SelectionHolder view;

    TreeViewHolder(SelectionHolder view) {
        this.view = view;
    }
}
