/*
 * Builds the context menu for the tree node that was right-clicked. A folder gets new query, new
 * folder and delete items, and a saved query gets edit, rename, duplicate and delete items. Each
 * item is always added, but whether it is enabled comes from the SelectionFlags given at
 * construction and, for some items, from the view's owner type. Clicking an item runs its action
 * on the shared BookmarkTreeView. Items appear in the menu in the order of the add calls.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.store.QueryStore;
import t3.model.tree.nodes.BookmarkLeaf;
import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.FolderNode;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.ui.bookmark.core.NewFolderPrompt;

/**
 * Fills the context menu of a Query Manager tree node: new query and new folder in a folder; edit, rename,
 * duplicate and delete of saved queries; delete of a folder other than the top one.
 */
class MenuCallback implements Consumer<BookmarkNode> {

	final BookmarkTreeView view;
	final Menu menu;
	final boolean showSharingMenu;
	final SelectionFlags flags;

	MenuCallback(BookmarkTreeView view, Menu menu, boolean showSharingMenu, SelectionFlags flags) {
		this.view = view;
		this.menu = menu;
		this.showSharingMenu = showSharingMenu;
		this.flags = flags;
	}

	@Override
	public void accept(BookmarkNode node) {
		if (node instanceof FolderNode) {
			FolderNode folder = (FolderNode) node;
			add("New query", flags.canEdit && view.owner instanceof CustomColorListener, () -> {
				// The telemetry event is logged only when editNode returns true, so a cancelled
				// edit logs nothing.
				if (view.editNode(folder)) {
					TelemetryLogger.INSTANCE.logBookmarkAdded(view.getOwnerQueryType(), BookmarkContext.NEW_QUERY_CONTEXT_MENU);
				}
			});
			add("New folder", flags.canEdit, () -> NewFolderPrompt.show(folder, menu.getShell(), (made, created) -> {
				// The new folder is selected only when the prompt reports it was made and returned
				// a node.
				if (made && created != null) {
					view.selectOrRefresh(created.getId());
				}
			}));
			// This item stays disabled for the root folder. After confirming the deletion of one
			// entry, the store is emptied of the folder, the paths are refreshed with an empty
			// list and the default node is selected.
			add("Delete", flags.canDelete && !flags.rootSelected && view.owner instanceof CustomColorListener, () -> {
				if (view.confirmDelete(1)) {
					QueryStore.removeAll(List.of(folder.getFolder()));
					view.getContentProvider().refreshPaths(List.of());
					view.selectDefault();
				}
			});
		} else if (node instanceof BookmarkLeaf) {
			BookmarkLeaf leaf = (BookmarkLeaf) node;
			// The dialog runs while the log call's arguments are evaluated, so its result is
			// passed straight into the telemetry event.
			add("Edit", flags.canEdit, () -> TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
					view.getOwnerQueryType(), BookmarkContext.QUERIES_CONTEXT_MENU, view.promptBookmarkSave(leaf)));
			add("Rename", flags.canEdit, () -> TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
					view.getOwnerQueryType(), BookmarkContext.QUERIES_CONTEXT_MENU, view.promptNewBookmark(leaf)));
			add("Duplicate", flags.canDelete && view.owner instanceof CustomColorListener, view::duplicateSelected);
			add("Delete", flags.canDelete, () -> {
				if (view.deleteSelected()) {
					view.selectDefault();
				}
			});
		}
	}

	/**
	 * Disabled items stay visible in the menu. The listener runs the action on every SWT.Selection
	 * event.
	 */
	private void add(String text, boolean enabled, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addListener(SWT.Selection, e -> action.run());
	}
}
