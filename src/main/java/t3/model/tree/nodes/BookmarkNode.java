package t3.model.tree.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A node of the saved-query tree: a folder or a saved query, with its parent and children.
 */
public abstract class BookmarkNode {

	private final BookmarkNode parent;
	private final List<BookmarkNode> children = new ArrayList<>();

	protected BookmarkNode(BookmarkNode parent) {
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public abstract String getId();

	public abstract String getName();

	public BookmarkNode getParent() {
		return parent;
	}

	public List<BookmarkNode> getChildren() {
		return children;
	}

	public void accept(Consumer<BookmarkNode> visitor) {
		visitor.accept(this);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BookmarkNode && obj.getClass() == getClass() && getId().equals(((BookmarkNode) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
