/*
 * Flips the read-only lock of a shared item when selected. With no lock present it asks the
 * account service to set one; otherwise it asks to remove it, naming the item by its object id in
 * hex. A refused change shows a warning naming the item type, and success shows nothing here.
 */
package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.ItemNoun;
import t3.sharing.SharedResource;
import t3.sharing.account.AccountClient;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Sets a read-only lock on the shared item, or removes the lock it has, through the team-sharing account.
 */
class ReadOnlyToggleListener extends SelectionAdapter {

    final SharedResource resource;
    final Shell shell;
    final ItemNoun type;

    ReadOnlyToggleListener(SharedResource resource, Shell shell, ItemNoun type) {
        this.resource = resource;
        this.shell = shell;
        this.type = type;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean lock = resource.getLock() == null;
        if (!AccountClient.setLock(resource.getObjectId().toHexString(), lock)) {
            // The wording follows the chosen direction, e.g. "could not be set." when the item had
            // no lock.
            MessageDialogs.openWarning(shell, "Read-only " + type,
                    "The read-only lock of the " + type + " could not be " + (lock ? "set." : "removed."));
        }
    }
}
