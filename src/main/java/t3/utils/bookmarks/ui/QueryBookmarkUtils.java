package t3.utils.bookmarks.ui;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.auth.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.sharing.SharedFolder;
import t3.sharing.SharedFolderRole;
import t3.sharing.SharedResource;
import t3.sharing.cache.ResourceCache;
import t3.sharing.cache.SharedFolderManager;
import t3.sharing.model.Resource;
import t3.sharing.model.tree.BookmarkNode;
import t3.sharing.model.tree.HistoryNode;
import t3.sharing.model.tree.HistoryRootNode;
import t3.sharing.model.tree.SortDirection;
import t3.sharing.model.tree.TreeNode;
import app.utils.ItemNoun;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * Shared utility methods for the query history and bookmark UI.
 */
public class QueryBookmarkUtils {

    /**
     * Shown both by the input validator and by the blank-name warning in the add-folder loops, so
     * the text must suit both places.
     */
    public static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";
    /**
     * Compared against the trimmed name, so surrounding spaces do not count toward the
     * 125-character limit.
     */
    public static final int MAX_NAME_LENGTH = 125;


    /**
     * Creates a ColorMenuItem for the context menu that lets the user toggle
     * read-only protection on a shared resource.
     *
     * @param menu the parent menu to add the item to
     * @param item the shared resource (bookmark) to operate on
     * @param type a human-readable noun for messages (e.g. "query" or "script")
     * @return the configured menu item, enabled or disabled depending on state
     */
    public static ColorMenuItem createReadOnlyMenuItem(Menu menu, SharedResource item, ItemNoun type) {
        ColorMenuItem menuItem = new ColorMenuItem(menu, SWT.NONE);
        menuItem.setImage(ColorPalette.getImage(IconKey.LockLocked));
        menuItem.setText("&Set as read-only");
        // The resource is looked up again in ResourceCache by its hex object id, so the lock and
        // folder checks use the cached copy. A null item, a null id or a cache miss all give null,
        // which disables the item below.
        SharedResource resource = (SharedResource) Optional.ofNullable(item).map(Resource::getObjectId)
                .map(ObjectId::toHexString).map(ResourceCache.INSTANCE::getResource).orElse(null);

        Shell shell = menu.getShell();

        // Logic of clicking read only item
        menuItem.addSelectionListener(new ReadOnlyToggleListener(resource, shell, type));

        // Check conditions for Read Only
        AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
        if (resource == null || resource.getSharedFolderId() == null || account == null) {
            menuItem.setEnabled(false);
        } else {
            SharedFolder folder = SharedFolderManager.INSTANCE.getSharedFolder(resource.getSharedFolderId());
            // Later checks only ever disable the item. A read-only folder still reaches the lock
            // branch, so the item is relabelled but stays disabled.
            if (folder == null || !folder.canWrite()) {
                menuItem.setEnabled(false);
            }

            // If the bookmark is already read-only, only the lock owner or a
            // folder admin may remove the lock
            if (resource.getLock() != null) {
                menuItem.setText("Remove read\u2012only lock");
                menuItem.setImage(ColorPalette.getImage(IconKey.LockUnlocked));

                // && binds tighter than ||. The item is disabled when the folder is null, or when
                // the user is not ADMIN and the lock owner differs from the user name, ignoring
                // case.
                if (folder == null || folder.getRole() != SharedFolderRole.ADMIN && !resource.getLock()
                        .getOwner()
                        .equalsIgnoreCase(account.getEmail())) {
                    menuItem.setEnabled(false);
                }
            }
        }

        return menuItem;
    }

    /**
     * Determines what save action should be performed based on the bookmark's current state.
     * <p>
     * Choices are:
     * <ul>
     *   <li>{@code SAVE} — save in place (no shared folder, no lock, or overwrite confirmed)</li>
     *   <li>{@code SAVE_AS} — save as a new item (folder unavailable, no account, or confirmed by the user)</li>
     *   <li>{@code CANCEL} — the user declined the prompt</li>
     * </ul>
     *
     * @param shell the shell for displaying dialogs
     * @param item the shared resource (bookmark) to evaluate
     * @param type a human-readable noun for messages (e.g. "query" or "script")
     * @return the action the caller should take
     */
    public static SaveAction chooseSaveAction(Shell shell, SharedResource item, ItemNoun type) {
        // This is the same cache lookup as in createReadOnlyMenuItem. A resource missing from the
        // cache counts as having no folder and is saved in place without a prompt.
        SharedResource resource = (SharedResource) Optional.ofNullable(item).map(Resource::getObjectId)
                .map(ObjectId::toHexString).map(ResourceCache.INSTANCE::getResource).orElse(null);
        if (isMissingFolder(resource)) {
            return SaveAction.SAVE;
        }

        SharedFolder sharedFolder = SharedFolderManager.INSTANCE.getSharedFolder(resource.getSharedFolderId());
        // A folder id that SharedFolderManager does not know forces a save as a new item.
        if (sharedFolder == null) {
            return SaveAction.SAVE_AS;
        }

        if (!sharedFolder.canWrite()) {
            return SaveAction.SAVE_AS;
        }

        if (hasNoLock(resource)) {
            return SaveAction.SAVE;
        }
        // This is where the item being overwritten has a read-only lock

        AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
        // A locked item with no signed-in account goes straight to save-as, without a dialog.
        if (account == null) {
            return SaveAction.SAVE_AS;
        }

        // Checks if the user owns the lock or administers the shared folder
        if (canUnlockBookmark(resource, sharedFolder, account)) {

            CharSequence nl = "\n";
            // Button index 0 is Overwrite, so only a result of 0 proceeds. Any other result
            // cancels.
            boolean confirmToProceed = MessageDialogs.openRememberable(shell,
                    "Save changes to " + type,
                    "The current " + type + " is set as read\u2012only. "
                            + "The shared folder editor who set the lock and the "
                            + "shared folder managers can choose to overwrite read\u2012only"
                            + " " + type.getPlural() + " at any time." + nl + nl + "Would you like to "
                            + "overwrite the " + "current " + type + "?",
                    MessageDialog.CONFIRM, "overwrite_locked_query",
                    new String[] { "Overwrite", IDialogConstants.CANCEL_LABEL },
                    0,
                    1) == 0;
            if (confirmToProceed) {
                return SaveAction.SAVE;
            } else {
                return SaveAction.CANCEL;
            }
        }

        CharSequence nl = "\n";
        // Users who cannot unlock the item are only offered save-as. Declining cancels the save.
        boolean confirmToProceed = MessageDialogs.openConfirm(shell,
                "Save changes to " + type,
                "This " + type + " is currently set in read-only mode, and "
                        + "any changes can only be saved as a new " + type + " until "
                        + "the lock is released by its owner or by a folder admin."
                        + nl + nl + "Would you like to save your changes as a "
                        + "new " + type + "?", "Save as");

        if (confirmToProceed) {
            return SaveAction.SAVE_AS;
        } else {
            return SaveAction.CANCEL;
        }
    }

    /**
     * Returns true when the resource has no shared folder or no lock, or when
     * the current account may release its lock.
     */
    public static boolean isEditBlocked(SharedResource item) {
        // On this path the resource is non-null, has a shared folder id and holds a lock, which
        // canUnlockBookmark depends on. A locked item with no account returns false.
        if (!isUnavailable(item)) {
            AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
            if (account == null) {
                return false;
            }
            SharedFolder sharedFolder = SharedFolderManager.INSTANCE.getSharedFolder(item.getSharedFolderId());
            return canUnlockBookmark(item, sharedFolder, account);
        }

        return true;
    }

    /**
     * Precondition: item.getLock() is non-null. Owners are compared ignoring case. With a null
     * folder, only the lock owner qualifies.
     */
    public static boolean canUnlockBookmark(SharedResource item, SharedFolder sharedFolder, AccountDetails account) {
        return item.getLock().getOwner().equalsIgnoreCase(account.getEmail())
                || sharedFolder != null && sharedFolder.getRole() == SharedFolderRole.ADMIN;
    }

    /**
     * Returns true when the resource is missing, is not in a shared folder, or has no lock.
     */
    public static boolean isUnavailable(SharedResource item) {
        // The order matters: hasNoLock dereferences the resource, so the null check in
        // isMissingFolder must short-circuit first.
        return isMissingFolder(item) || hasNoLock(item);
    }

    /** Returns true when the resource is missing or is not in a shared folder. */
    private static boolean isMissingFolder(SharedResource resource) {
        return resource == null || resource.getSharedFolderId() == null;
    }

    /** Returns true when there is no lock. */
    static boolean hasNoLock(SharedResource resource) {
        // Precondition: resource is non-null.
        return resource.getLock() == null;
    }


    /**
     * Prompts the user for a new folder name, dispatching on the kind of tree node
     * (history node or bookmark node) that the folder is created for.
     */
    public static void addQueryFolder(TreeNode item, Shell shell, BiConsumer consumer) {
        // Any other node type does nothing, and the consumer is not called.
        if (item instanceof HistoryNode) {
            addQueryFolderForHistory((HistoryNode) item, shell,
                    consumer);
        } else if (item instanceof BookmarkNode) {
            addQueryFolderForBookmark((BookmarkNode) item, shell,
                    consumer);
        }
    }

    public static void addQueryFolderForBookmark(BookmarkNode item, Shell shell,
                                                 BiConsumer consumer) {
        NameInputDialog dialog = new NameInputDialog(shell, "Add Query folder",
                "Please enter your query folder name", "New Folder",
                folderNameValidator(), true);
        String text = "";
        AtomicBoolean duplicate = new AtomicBoolean(false);
        AtomicReference newFolder = new AtomicReference<>();
        // The dialog reopens until the user cancels or gives a non-blank name that is not a
        // duplicate. duplicate is reset on each pass so that a prior clash does not stick.
        do {
            duplicate.set(false);
            int choice = dialog.open();
            if (choice != IDialogConstants.OK_ID) {
                consumer.accept(false, null);
                return;
            }

            // strip() removes Unicode whitespace but the validator's trim() does not. A name made
            // only of, say, U+3000 spaces passes the validator and is caught here.
            text = Strings.nullToEmpty(dialog.getValue()).strip();
            if (text.isEmpty()) {
                MessageDialogs.openWarning(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
                // In a do-while, continue jumps to the condition. text is empty, so the dialog
                // opens again.
                continue;
            }

            UUID bookmarkFolderId;
            // Determines the parent folder ID based on whether the bookmark is shared
            if (item.getResource().getMetadata().isShared()) {
                // Shared bookmarks get the new folder under their shared folder UUID, others under
                // their own folder UUID. UUID.fromString throws IllegalArgumentException on a
                // malformed string.
                bookmarkFolderId = UUID.fromString(item.getResource().getMetadata().getSharedFolderUuid());
            } else {
                bookmarkFolderId = UUID.fromString(item.getResource().getMetadata().getFolderUuid());
            }
            createFolderIfUnique(bookmarkFolderId, text, shell,
                    (b, f) -> {
                        // Only a null folder counts as a duplicate and repeats the prompt. A
                        // folder that failed to save is passed on as null.
                        duplicate.set(f == null);
                        newFolder.set(b ? f : null);
                    });
        } while (text.isEmpty() || duplicate.get());

        consumer.accept(newFolder.get() != null, (QueryFolder) newFolder.get());

    }

    public static void addQueryFolderForHistory(HistoryNode item, Shell shell,
                                                BiConsumer consumer) {
        NameInputDialog dialog = new NameInputDialog(shell, "Add Query folder",
                "Please enter your query folder name", "New Folder",
                folderNameValidator(), true);
        String text = "";
        AtomicBoolean duplicate = new AtomicBoolean(false);
        AtomicReference newFolder = new AtomicReference<>();
        do {
            duplicate.set(false);
            int choice = dialog.open();
            if (choice != IDialogConstants.OK_ID) {
                consumer.accept(false, null);
                return;
            }

            text = Strings.nullToEmpty(dialog.getValue()).strip();
            if (text.isEmpty()) {
                MessageDialogs.openWarning(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
                continue;
            }

            // Stays null for nodes that are neither the history root nor a SortDirection, and is
            // passed on as the parent unchanged.
            UUID parentID = null;
            if (item instanceof HistoryRootNode) {
                parentID = QueryStore.getHistoryFolderId();
            } else if (item instanceof SortDirection) {
                parentID = QueryStore.getFolder(((SortDirection) item).getFolderId())
                        .getId();
            }
            createFolderIfUnique(parentID, text, shell,
                    (b, f) -> {
                        duplicate.set(f == null);
                        newFolder.set(b ? f : null);
                    });
        } while (text.isEmpty() || duplicate.get());

        consumer.accept(newFolder.get() != null, (QueryFolder) newFolder.get());

    }

    /**
     * Returns a validator for folder name input that rejects blank names and names
     * exceeding {@link #MAX_NAME_LENGTH} characters.
     */
    public static IInputValidator folderNameValidator() {
        return t -> {
            // The length is checked after trimming. For example, "  ab  " counts as 2 characters.
            t = t.trim();
            if (t.isEmpty()) {
                return BLANK_NAME_MESSAGE;
            }
            if (t.length() > MAX_NAME_LENGTH) {
                return lengthErrorMessage("folder");
            }
            return null;
        };
    }

    /**
     * For example, lengthErrorMessage("folder") gives "Given folder name exceeds maximum limit of
     * 125 characters".
     */
    public static String lengthErrorMessage(String name) {
        return String.format("Given %s name exceeds maximum limit of %d characters",
                name,
                MAX_NAME_LENGTH);
    }

    /**
     * Checks whether a folder with the given name already exists as a child of parentID.
     * If it does, shows an error dialog and calls {@code consumer} with {@code (false, null)}.
     * Otherwise creates the folder, saves it to the data manager, and calls
     * {@code consumer} with the save result and the new folder.
     *
     * @param parentID the ID of the parent folder
     * @param text     the desired folder name
     * @param shell    the shell for displaying dialogs
     * @param consumer called with (success, newFolder)
     */
    private static void createFolderIfUnique(UUID parentID, String text, Shell shell,
                                             BiConsumer<Boolean, QueryFolder> consumer) {
        // Check for duplicate folder name
        if (QueryStore.folderTree.getChildren(parentID).stream()
                .anyMatch(f -> f.getName().equalsIgnoreCase(text))) {
            // The duplicate match ignores case and looks only at direct children of parentID.
            // "Reports" clashes with "reports", but not with a folder of that name deeper in the
            // tree.
            MessageDialogs.openWarning(shell, "Duplicate folder name",
                    "Given folder name already exists, please enter a different name for the folder.");
            consumer.accept(false, null);
            return;
        }
        QueryFolder newFolder = new QueryFolder(text, Instant.now());
        // attach the folder to its parent
        newFolder.setParentId(parentID);
        boolean success = QueryStore.saveFolder(newFolder, false);
        // The new folder is passed on even when saveFolder returns false.
        consumer.accept(success, newFolder);

    }

}
