/*
 * Selection listener that runs the application window's action, reached through the tree
 * controller, each time its widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowActionAdapter extends SelectionAdapter
{
	final TreeController treeController;

	AppWindowActionAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.treeController.appWindow.runAction();
	}
}
