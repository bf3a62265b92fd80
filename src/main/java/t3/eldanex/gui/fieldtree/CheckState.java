/*
 * Three-valued check state: fully, partly or not checked.
 */
package t3.eldanex.gui.fieldtree;

public enum CheckState {
	CHECKED, PARTIALLY_CHECKED, UNCHECKED;
}
