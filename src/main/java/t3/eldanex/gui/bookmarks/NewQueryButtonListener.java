/*
 * Handles a new-query button press by asking the owner's share controller for a draft node, making
 * it current and committing it. A bookmark-added telemetry event from the manager's new-query
 * button is logged only when the commit returns true.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.model.tree.nodes.BookmarkNode;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.telemetry.TelemetryLogger;

class NewQueryButtonListener extends SelectionAdapter {
	final CustomColorListener owner;

	NewQueryButtonListener(final CustomColorListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Nothing happens when there is no controller or no draft is created.
		if (owner.shareController != null) {
			final BookmarkNode draft = owner.shareController.createNew();
			if (draft != null) {
				owner.shareController.setCurrent(draft);
				if (owner.shareController.commit(draft)) {
					TelemetryLogger.INSTANCE.logBookmarkAdded(BookmarkTab.BOOKMARK_MANAGER,
							BookmarkContext.NEW_QUERY_BUTTON);
				}
			}
		}
	}
}
