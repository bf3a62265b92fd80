package t3.model.tree.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;

/**
 * A node of the saved-query tree: a folder or a saved query, with its parent and children.
 */
public abstract class BookmarkNode {

	private final BookmarkNode parent;
	private final List<BookmarkNode> children = new ArrayList<>();

	/**
	 * Children keep the order in which their nodes were constructed.
	 */
	protected BookmarkNode(BookmarkNode parent) {
		this.parent = parent;
		if (parent != null) {
			// Runs before the subclass constructor sets its fields, so nothing here may call getId
			// or getName.
			parent.children.add(this);
		}
	}

	public abstract String getId();

	public abstract String getName();

	public BookmarkNode getParent() {
		return parent;
	}

	public List<BookmarkNode> getChildren() {
		// The live list; changes to it change the tree.
		return children;
	}

	/**
	 * The node behind this tree row; rows and nodes are the same objects in this tree.
	 */
	public BookmarkNode getNode() {
		return this;
	}

	/**
	 * What the node holds, as the tree's filters see it.
	 */
	public abstract Content getContent();

	public boolean isFolder() {
		return false;
	}

	/**
	 * The saved query the node stands for, or null for a folder.
	 */
	public BookmarkItem getResource() {
		return null;
	}

	/**
	 * The saved query as it stands in its store now; null for a folder or a query that was removed.
	 */
	public CompletableFuture<BookmarkItem> loadBookmark() {
		BookmarkItem query = getResource();
		// The lookup runs on the calling thread, so the future is already complete.
		return CompletableFuture.completedFuture(query == null ? null : query.getStore().find(query.getId()));
	}

	public void accept(Consumer<BookmarkNode> visitor) {
		visitor.accept(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the same class and id are equal, so a folder and a query never match, and nodes
		// rebuilt from the store equal the old ones.
		return obj instanceof BookmarkNode && obj.getClass() == getClass() && getId().equals(((BookmarkNode) obj).getId());
	}

	@Override
	public int hashCode() {
		// The id alone, consistent with equals.
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * A node's content: whether every query bar can use it (folders can), and otherwise its kind of query.
	 */
	public static final class Content {

		private final boolean supported;
		private final ItemKind itemKind;

		public Content(boolean supported, ItemKind itemKind) {
			this.supported = supported;
			this.itemKind = itemKind;
		}

		public boolean isSupported() {
			return supported;
		}

		public ItemKind getItemKind() {
			return itemKind;
		}
	}
}
