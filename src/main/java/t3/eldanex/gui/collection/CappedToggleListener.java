package t3.eldanex.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-evaluates which option fields are enabled when the capped radio changes.
 */
class CappedToggleListener extends SelectionAdapter
{
	final AddCollectionDialog dialog;

	CappedToggleListener(AddCollectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override public void widgetSelected(SelectionEvent e)
	{
		// Also fires on deselection, since SWT radio buttons report both changes.
		dialog.updateEnabledStates();
	}
}
