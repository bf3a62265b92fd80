package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.keymap.KeyStroke;

/**
 * Key listener of the key-capture dialog: a pressed key with its modifiers becomes the selected key stroke,
 * is shown in the dialog's text and enables OK. A lone modifier key selects nothing.
 */
class CycleException extends KeyAdapter {

	final SortMode owner;

	CycleException(SortMode owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Stops the pressed key from reaching the text or the dialog's own key handling.
		event.doit = false;
		// A lone modifier has only modifier bits in keyCode and nothing else.
		if ((event.keyCode & SWT.MODIFIER_MASK) != 0 && (event.keyCode & ~SWT.MODIFIER_MASK) == 0) {
			return;
		}
		// Only modifier bits of stateMask are kept, so other state bits do not end up in the
		// stroke.
		owner.selectedKey = KeyStroke.of(event.stateMask & SWT.MODIFIER_MASK, event.keyCode);
		owner.keyText.setText(owner.selectedKey.format());
		// Assumes the dialog's shell has a default button.
		owner.getShell().getDefaultButton().setEnabled(true);
		owner.updateConflicts();
	}
}
