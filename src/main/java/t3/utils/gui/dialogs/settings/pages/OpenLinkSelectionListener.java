/*
 * Opens the href of the clicked Link anchor, which SWT passes in event.text, through
 * Program.launch and so with the platform's default handler.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Link;

/**
 * Link handler that opens the clicked address in the system browser.
 */
class OpenLinkSelectionListener extends SelectionAdapter {
	final DriverSettingsPanel owner;
	final Link link;

	OpenLinkSelectionListener(DriverSettingsPanel owner, Link link) {
		this.owner = owner;
		this.link = link;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Program.launch(event.text);
	}
}
