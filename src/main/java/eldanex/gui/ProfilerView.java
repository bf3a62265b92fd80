package eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Tells the collation panel's owner when the "Use custom collation" checkbox gets the focus.
 */
class ProfilerView
extends FocusAdapter
{
	final CollationOptionsComposite collationOptions;

	ProfilerView(CollationOptionsComposite collationOptions)
	{
		this.collationOptions = collationOptions;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// Any focus gained by the checkbox is passed on as focus of the whole panel, with no event
		// detail.
		collationOptions.fireOverallFocus();
	}
}
