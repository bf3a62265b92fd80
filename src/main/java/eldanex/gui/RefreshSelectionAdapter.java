/*
 * Selection listener that asks the tree controller to refresh each time its widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter
{
	final TreeController treeController;

	RefreshSelectionAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.treeController.refresh();
	}
}
