/*
 * Reacts to state events for a ResourceController's buttons: an opened state re-enables the remove
 * button, while closed and removed states do nothing. disableButtonsUnlessAllowed turns off all
 * five action buttons when DisplayDpi.isAllowed rejects them.
 */
package eldanex.gui.resources;

import t3.utils.state.ListenableState;
import t3.utils.state.StateListener;
import t3.utils.widgets.DisplayDpi;

class ButtonStateListener implements StateListener{
	final ResourceController owner;

	ButtonStateListener(ResourceController owner) {
		this.owner = owner;
	}

	@Override
	public void onOpened(ListenableState state) {
		if (!DisplayDpi.isDisposed(owner.removeButton)) {
			// setEnabled is posted with asyncExec so it runs on the display thread, whichever
			// thread fires onOpened; the disposal check skips a button that is already gone.
			DisplayDpi.asyncExec(() -> this.owner.removeButton.setEnabled(true));
		}
	}

	@Override
	public void onClosed(ListenableState state) {
	}

	@Override
	public void onRemoved(ListenableState state) {
	}

	@Override
	public void disableButtonsUnlessAllowed() {
		if (!DisplayDpi.isAllowed(owner.editButton, owner.removeButton, owner.renameButton, owner.moveButton, owner.shareButton)) {
			owner.editButton.setEnabled(false);
			owner.removeButton.setEnabled(false);
			owner.renameButton.setEnabled(false);
			owner.moveButton.setEnabled(false);
			owner.shareButton.setEnabled(false);
		}
	}
}
