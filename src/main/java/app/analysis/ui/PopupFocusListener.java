package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Closes the help popup when it loses the focus.
 */
class PopupFocusListener extends FocusAdapter {
	final OmitElementsHelpPopup popup;

	PopupFocusListener(OmitElementsHelpPopup popup) {
		this.popup = popup;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Disposes the popup shell rather than hiding it; a disposed shell cannot be shown again.
		popup.shell.dispose();
	}
}
