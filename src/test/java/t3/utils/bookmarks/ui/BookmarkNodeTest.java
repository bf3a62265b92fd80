/*
 * Checks BookmarkNode's isTopLevel on a three-level chain: the root and its direct child are top
 * level, and the grandchild is not.
 */
package t3.utils.bookmarks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.gui.icons.IconKey;

class BookmarkNodeTest {

	/**
	 * The record component getParent supplies the interface's getParent method; every other member
	 * returns a fixed value.
	 */
	private record Node(BookmarkNode getParent) implements BookmarkNode {
		public void open() {
		}

		public String getName() {
			return null;
		}

		public IconKey getIcon() {
			return null;
		}

		public Collection getChildren() {
			return List.of();
		}
	}

	@Test
	void onlyTheRootAndItsChildrenAreTopLevel() {
		Node root = new Node(null);
		Node folder = new Node(root);
		Node query = new Node(folder);

		assertEquals(List.of(true, true, false), List.of(root.isTopLevel(), folder.isTopLevel(), query.isTopLevel()));
	}
}
