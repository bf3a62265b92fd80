/*
 * Selection listener that asks the tree controller to reload each time its widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter
{
	final TreeController treeController;

	ReloadSelectionAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.treeController.reload();
	}
}
