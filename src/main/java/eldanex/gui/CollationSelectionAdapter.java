/*
 * Brings the collation panel in line with its "use custom collation" checkbox on each selection.
 * It copies the checkbox state into the flag, enables or disables the options, refreshes the
 * dropdowns, notifies document listeners and marks the panel changed.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollationSelectionAdapter
extends SelectionAdapter
{
	final CollationOptionsComposite collationOptions;

	CollationSelectionAdapter(CollationOptionsComposite collationOptions)
	{
		this.collationOptions = collationOptions;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		// A disposed checkbox cannot be read, so the handler stops before touching it.
		if (collationOptions.useCustomCheckbox.isDisposed())
		{
			return;
		}
		collationOptions.useCustomCollation = collationOptions.useCustomCheckbox.getSelection();
		collationOptions.updateControlsEnabled();
		collationOptions.refreshState();
		collationOptions.notifyDocumentListeners();
		collationOptions.markChanged();
	}
}
