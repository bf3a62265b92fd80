package t3.eldanex.gui.view;

/**
 * The owner of a list of import units.
 */
interface UnitsProvider {
}
