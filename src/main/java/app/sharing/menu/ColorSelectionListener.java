package app.sharing.menu;

/**
 * The group of SQL connections in the My Resources tree, under the folder it belongs to.
 */
public class ColorSelectionListener extends EditorSupportBase {

	private final String label;

	public ColorSelectionListener(EditorSupportBase parent, String label) {
		super(parent);
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isFolder() {
		// Always a folder, even when it has no children.
		return true;
	}

	/**
	 * The node the group belongs to: a shared folder, a connection group, or the tree's root.
	 */
	public EditorSupportBase getEditor() {
		// This is null for a group built with no parent, as the top groups are.
		return getParent();
	}
}
