package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the AI helper settings from the panel's Configure button.
 */
class ConfigureListener extends SelectionAdapter {

	private final AiHelpComposite owner;

	ConfigureListener(AiHelpComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The panel opens the settings; this listener only forwards the button press.
		owner.openSettings();
	}
}
