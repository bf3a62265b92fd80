package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the link of a {@link LinkMessageDialog} in the system's browser.
 */
class LinkOpenListener extends SelectionAdapter
{
	final LinkMessageDialog dialog;

	LinkOpenListener(LinkMessageDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// The URL goes to the system's handler. Program.launch's boolean result is ignored.
		Program.launch(dialog.url);
	}
}
