/*
 * Prepares the documents context menu each time it opens. It first makes every item visible, then
 * lets the owner adjust the items from the active results view's selection state and editability.
 * Once the menu hides, the items are reset.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import utils.docsview.AbstractDocumentResultsView;
import utils.docsview.SelectionState;

class DocsMenuListener extends MenuAdapter
{
	final Menu menu;
	final DocsMenuActions actions;
	final DocsMenuSelection selection;
	final DocsMenuOwner owner;

	DocsMenuListener(DocsMenuOwner owner, Menu menu, DocsMenuActions actions, DocsMenuSelection selection)
	{
		this.owner = owner;
		this.menu = menu;
		this.actions = actions;
		this.selection = selection;
	}

	@Override
	public void menuShown(MenuEvent event)
	{
		MenuUtils.setItemsVisible(this.menu, true, new MenuItem[0]);

		AbstractDocumentResultsView activeView = this.owner.getActiveView();
		// Without an active view, the owner gets a fresh SelectionState(true) and a non-editable
		// flag.
		SelectionState state = new SelectionState(true);
		boolean isEditable = false;

		if (activeView != null)
		{
			state = activeView.getSelectionState();
			isEditable = activeView.isDocumentEditable();
		}

		this.owner.updateMenuItems(this.actions, this.selection, state, isEditable);
	}
	
	public void menuHidden(MenuEvent event) {
		MenuUtils.resetItems(menu);
	}
}
