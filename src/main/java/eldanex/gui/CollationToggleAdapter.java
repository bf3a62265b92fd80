package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tells the collation panel's owner when the "Use custom collation" checkbox is clicked, which does not
 * give it the focus on every platform.
 */
class CollationToggleAdapter
extends SelectionAdapter
{
	final CollationOptionsComposite collationOptions;

	CollationToggleAdapter(CollationOptionsComposite collationOptions)
	{
		this.collationOptions = collationOptions;
	}

	/**
	 * Only selection is handled. The other adapter methods keep their empty defaults.
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		collationOptions.fireOverallFocus();
	}
}
