package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DefaultSelectionAdapter extends SelectionAdapter
{
	final TreeController treeController;

	DefaultSelectionAdapter(TreeController treeController)
	{
		this.treeController = treeController;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		// Runs the tree controller's default action on selection.
		this.treeController.executeDefault();
	}
}
