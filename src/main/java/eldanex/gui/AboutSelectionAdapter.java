/*
 * Opens the shared About dialog over the shell of the holder's composite whenever the bound widget
 * is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.common.AboutDialog;

class AboutSelectionAdapter extends SelectionAdapter
{
	final ParentHolder owner;

	AboutSelectionAdapter(ParentHolder owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		AboutDialog.show(owner.getComposite().getShell());
	}
}
