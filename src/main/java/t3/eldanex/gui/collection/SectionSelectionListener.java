package t3.eldanex.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Validate JSON button only on the tabs that hold a JSON editor when another tab is chosen.
 */
class SectionSelectionListener extends SelectionAdapter
{
	final AddCollectionDialog dialog;

	SectionSelectionListener(AddCollectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override public void widgetSelected(SelectionEvent e)
	{
		// Runs on every tab change, so visibility follows the tab just chosen.
		dialog.updateButtonVisibility();
	}
}
