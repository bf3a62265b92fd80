/*
 * Handles mouse double-clicks by asking the ImportDialog to edit its selected item; single clicks
 * and other mouse events do nothing.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DialogDoubleClickListener extends MouseAdapter
{
	final ImportDialog dialog;

	DialogDoubleClickListener( final ImportDialog dialog )
	{
		this.dialog = dialog;
	}
	
	@Override
	public void mouseDoubleClick(final MouseEvent mouseevent )
	{
		this.dialog.editSelected();
	}
}
