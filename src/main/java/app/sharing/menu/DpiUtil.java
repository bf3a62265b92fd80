package app.sharing.menu;

/**
 * The group of MongoDB connections in the My Resources tree.
 */
public class DpiUtil extends ColorSelectionListener {

	/**
	 * Only the label comes from here; it is a folder like its parent class.
	 */
	public DpiUtil(EditorSupportBase parent, String label) {
		super(parent, label);
	}
}
