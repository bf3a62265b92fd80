/*
 * On a double-click, calls editSelected on the ImportDialog; the other MouseAdapter callbacks keep
 * their empty defaults.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter
{
	final ImportDialog dialog;

	EditDoubleClickListener( final ImportDialog dialog )
	{
		this.dialog = dialog;
	}
	@Override
	public void mouseDoubleClick( final MouseEvent mouseEvent )
	{
		this.dialog.editSelected();
	}
}
