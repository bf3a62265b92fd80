package t3.eldanex.gui.view;

/**
 * Takes the index chosen in a combo for an item.
 */
interface ValueTarget {
    /**
     * The index is the combo's selection index for that item.
     */
    void setValue(Object item, int index);
}
