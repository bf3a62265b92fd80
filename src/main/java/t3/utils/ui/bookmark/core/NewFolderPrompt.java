package t3.utils.ui.bookmark.core;

import java.time.Instant;
import java.util.function.BiConsumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.FolderNode;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * Asks for the name of a new folder in the folder of a saved-query tree node and stores it; a blank name, one
 * over the length limit or one a folder beside it has is refused.
 */
public final class NewFolderPrompt {

	private NewFolderPrompt() {
	}

	/**
	 * @param node the folder to add to, or a query whose folder gets the new one
	 * @param done told whether a folder was made, and which
	 */
	public static void show(BookmarkNode node, Shell shell, BiConsumer<Boolean, QueryFolder> done) {
		FolderNode parent = (FolderNode) (node instanceof FolderNode ? node : node.getParent());
		NameInputDialog dialog = new NameInputDialog(shell, "Add Query folder", "Please enter your query folder name",
				"New Folder", name -> {
					String trimmed = name.trim();
					if (trimmed.isEmpty()) {
						return "Given folder name is blank, please enter a non-blank name.";
					}
					if (trimmed.length() > QueryStore.MAX_NAME_LENGTH) {
						return "Given folder name exceeds maximum limit of " + QueryStore.MAX_NAME_LENGTH + " characters";
					}
					return QueryStore.folderTree.getChildren(parent.getFolder().getId()).stream()
							.anyMatch(f -> f.getName().equalsIgnoreCase(trimmed)) ? "Given folder name already exists" : null;
				});
		if (dialog.open() != Window.OK) {
			done.accept(false, null);
			return;
		}
		QueryFolder folder = new QueryFolder(dialog.getValue().trim(), Instant.now());
		folder.setParentId(parent.getFolder().getId());
		done.accept(QueryStore.saveFolder(folder, false), folder);
	}
}
