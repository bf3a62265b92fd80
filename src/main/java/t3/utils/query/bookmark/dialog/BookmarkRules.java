package t3.utils.query.bookmark.dialog;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.utils.ItemNoun;
import t3.common.auth.AccountDetails;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ids.IdConverters;
import t3.sharing.SharedFolder;
import t3.sharing.SharedResource;
import t3.sharing.cache.ResourceCache;
import t3.utils.bookmarks.ui.QueryBookmarkUtils;
import t3.utils.bookmarks.ui.SaveAction;

/**
 * The rules the saved-query dialogs apply before they save: the name length, the read-only lock and who may
 * change a query shared with a team.
 */
public final class BookmarkRules {

	private BookmarkRules() {
	}

	/**
	 * For example, lengthMessage("query") gives "Given query name exceeds maximum limit of 125 characters".
	 */
	public static String lengthMessage(String noun) {
		return QueryBookmarkUtils.lengthErrorMessage(noun);
	}

	/**
	 * Whether someone holds the item locked against edits.
	 */
	public static boolean isReadOnly(BookmarkItem item) {
		// Any lock info counts, whoever holds it. isAccessible says whether this account may still
		// change the item.
		return item.getLockInfo() != null;
	}

	/**
	 * Whether the item is the user's alone: it has no shared copy, or its copy is in no shared folder.
	 */
	public static boolean isPrivate(SharedResource resource) {
		return resource == null || resource.getSharedFolderId() == null;
	}

	/**
	 * Whether the account may change the shared item: nobody holds it locked, or the account holds the lock or
	 * administers its folder.
	 */
	public static boolean isAccessible(SharedResource resource, SharedFolder folder, AccountDetails account) {
		// The resource must not be null. An unlocked resource is open to everyone, without
		// checking the folder or the account.
		return resource.getLock() == null || QueryBookmarkUtils.canUnlockBookmark(resource, folder, account);
	}

	/**
	 * Decides how an edited item is saved: in place, unless its shared copy is locked read-only. Then the user may
	 * overwrite it when allowed to, or else save a copy, or cancel.
	 */
	public static SaveAction confirmEdit(Shell shell, UUID id, ItemNoun noun) {
		ResourceCache cache = ResourceCache.INSTANCE;
		// With a null id, or no SharedResource cached under the id's hex object id, the resource
		// is null and chooseSaveAction treats the item as unshared.
		SharedResource resource = id == null || !(cache.getResource(IdConverters.toObjectId(id).toHexString()) instanceof SharedResource)
				? null : (SharedResource) cache.getResource(IdConverters.toObjectId(id).toHexString());
		return QueryBookmarkUtils.chooseSaveAction(shell, resource, noun);
	}
}
