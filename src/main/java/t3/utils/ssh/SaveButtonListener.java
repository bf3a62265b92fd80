package t3.utils.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the form's SSH settings as a profile.
 */
class SaveButtonListener extends SelectionAdapter {

	final SshProfileComposite composite;

	SaveButtonListener(SshProfileComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// All saving is left to the composite; this listener only forwards the click.
		composite.saveProfile();
	}
}
