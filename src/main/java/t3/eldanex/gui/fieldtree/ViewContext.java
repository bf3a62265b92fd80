package t3.eldanex.gui.fieldtree;

/**
 * The view that owns a field type list.
 */
interface ViewContext {
}
