package t3.eldanex.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-evaluates which option fields are enabled when the time series radio changes.
 */
class TimeSeriesToggleListener extends SelectionAdapter
{
	final AddCollectionDialog dialog;

	TimeSeriesToggleListener(AddCollectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override public void widgetSelected(SelectionEvent e)
	{
		// Also fires on deselection, since SWT radio buttons report both changes.
		dialog.updateEnabledStates();
	}
}
