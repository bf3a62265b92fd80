package t3.model.tree.nodes;

import t3.eldanex.gui.store.QueryFolder;

/**
 * A folder of the saved-query tree.
 */
public class FolderNode extends BookmarkNode {

	private final QueryFolder folder;

	public FolderNode(QueryFolder folder, BookmarkNode parent) {
		super(parent);
		this.folder = folder;
	}

	public QueryFolder getFolder() {
		return folder;
	}

	@Override
	public String getId() {
		// The folder's UUID as text; equality and the saved expanded ids depend on it.
		return folder.getId().toString();
	}

	@Override
	public String getName() {
		return folder.getName();
	}

	@Override
	public Content getContent() {
		// Folders are usable by every query bar and have no item kind.
		return new Content(true, null);
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * Local folders are always at hand.
	 */
	public boolean isAvailable() {
		return true;
	}
}
