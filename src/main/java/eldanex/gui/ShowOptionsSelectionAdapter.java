/*
 * Selection listener that opens the application window's options dialog, calling show with true,
 * on each selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsSelectionAdapter extends SelectionAdapter
{
	final TreeController treeController;

	ShowOptionsSelectionAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.treeController.appWindow.getOptionsDialog().show(true);
	}
}
