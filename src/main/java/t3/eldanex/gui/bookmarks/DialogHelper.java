package t3.eldanex.gui.bookmarks;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.model.tree.nodes.BookmarkLeaf;
import t3.model.tree.nodes.BookmarkNode;

/**
 * Hands the saved query chosen with Enter or a double click in the Query Manager tree to its owner.
 */
class DialogHelper extends SelectionAdapter {

	final BookmarkTreeView view;
	final Object owner;
	/**
	 * Raw type: the callback receives whatever getQuery returns, unchecked.
	 */
	@SuppressWarnings("rawtypes")
	final Consumer callback;

	@SuppressWarnings("rawtypes")
	DialogHelper(BookmarkTreeView view, Object owner, Consumer callback) {
		this.view = view;
		this.owner = owner;
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		BookmarkNode node = view.getCurrentNode();
		// Folders and an empty selection do nothing; only a saved-query leaf passes on its query.
		if (node instanceof BookmarkLeaf) {
			callback.accept(((BookmarkLeaf) node).getQuery());
		}
	}
}
