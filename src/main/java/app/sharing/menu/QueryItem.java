package app.sharing.menu;

/**
 * The group of saved queries in the My Resources tree, local or of a shared folder.
 */
public class QueryItem extends EditorSupportBase {

	private final String label;
	private final QueryFolder folder;

	public QueryItem(EditorSupportBase parent, String label, QueryFolder folder) {
		super(parent);
		this.label = label;
		this.folder = folder;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * Where new saved queries of this group are created: the local queries or a shared folder.
	 */
	public QueryFolder getFolder() {
		return folder;
	}
}
