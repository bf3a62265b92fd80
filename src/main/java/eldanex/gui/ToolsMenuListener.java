/*
 * Keeps the tools menu in step with its controller. The controller refreshes the items when the
 * menu opens, and when it closes the menu and its ten item fields, item1 through item10, are
 * passed to MenuUtils.hideItems.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class ToolsMenuListener extends MenuAdapter
{
	final ToolsMenuController controller;

	ToolsMenuListener(ToolsMenuController controller)
	{
		this.controller = controller;
	}

	@Override
	public void menuShown(MenuEvent event)
	{
		this.controller.refreshItems();
	}
	
	public void menuHidden(MenuEvent event)
	{
		MenuUtils.hideItems(this.controller.toolsMenu, new MenuItem[] { this.controller.item1,  this.controller.item2,  this.controller.item3,  this.controller.item4,  this.controller.item5,  this.controller.item6,  this.controller.item7,  this.controller.item8,  this.controller.item9,  this.controller.item10 });
	}
}
