/*
 * Selection listener that asks the tree controller to show the view named "connectionTree" on each
 * selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowConnectionTreeAdapter extends SelectionAdapter
{
	final TreeController treeController;

	ShowConnectionTreeAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.treeController.showView("connectionTree");
	}
}
