/*
 * Forwards each SWT selection of a button to the owning ButtonPanel by calling its fireAction
 * method.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter
{
	final ButtonPanel panel;

	ButtonSelectionListener( final ButtonPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( final SelectionEvent selectionevent )
	{
		this.panel.fireAction();
	}

}
