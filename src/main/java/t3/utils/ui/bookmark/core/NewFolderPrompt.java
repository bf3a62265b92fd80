package t3.utils.ui.bookmark.core;

import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.store.QueryFolder;
import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.FolderNode;
import t3.sharing.model.Resource;
import t3.utils.bookmarks.ui.QueryBookmarkUtils;

/**
 * Asks for the name of a new folder in the folder of a saved-query tree node and stores it, by the folder prompt of
 * {@link QueryBookmarkUtils} and its name rules; local saved queries are in no shared folder.
 */
public final class NewFolderPrompt {

	private NewFolderPrompt() {
	}

	/**
	 * @param node the folder to add to, or a query whose folder gets the new one
	 * @param done told whether a folder was made, and which
	 */
	public static void show(BookmarkNode node, Shell shell, BiConsumer<Boolean, QueryFolder> done) {
		// The node must be a FolderNode or have one as its parent, otherwise the cast throws.
		FolderNode parent = (FolderNode) (node instanceof FolderNode ? node : node.getParent());
		Resource folder = new Resource(null, new Resource.Metadata(parent.getFolder().getId().toString(), null));
		// The resource carries only the parent folder's id; the lambda turns it into the sharing
		// BookmarkNode the prompt takes.
		QueryBookmarkUtils.addQueryFolder((t3.sharing.model.tree.BookmarkNode) () -> folder, shell, done);
	}
}
