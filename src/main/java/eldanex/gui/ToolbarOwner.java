/*
 * Builds the global toolbar with four items, each of which hands its work to the main window or to
 * a listener given this owner or a context around the window. The Connect item splits on where it
 * is clicked: the arrow pops up the connect menu and the body opens the connection manager. toggle
 * hides or shows the whole bar and frees its grid space, and updateItems enables Refresh only
 * while the tree lists a live connection.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The main window's global toolbar: the connect drop-down (the connection manager, or a saved connection from
 * its list) and a refresh of the connection tree. View > Toggle Global Toolbar hides and shows it.
 */
public class ToolbarOwner
{
	final MainWindow appWindow;
	private final ToolBar toolBar;
	private final ToolItem refreshItem;

	ToolbarOwner(MainWindow appWindow, Composite parent)
	{
		this.appWindow = appWindow;
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ToolItem connect = new ToolItem(toolBar, SWT.DROP_DOWN);
		connect.setText("Connect");
		connect.addListener(SWT.Selection, e -> {
			// SWT.ARROW in the event detail means the drop-down arrow was clicked rather than the
			// button body.
			if (e.detail == SWT.ARROW)
			{
				showConnectMenu(connect);
			}
			else
			{
				appWindow.openConnectionManager("toolbar");
			}
		});
		ToolItem shell = new ToolItem(toolBar, SWT.PUSH);
		shell.setText("IntelliShell");
		shell.addListener(SWT.Selection, e -> appWindow.openShell("toolbar"));
		ToolItem migration = new ToolItem(toolBar, SWT.PUSH);
		migration.setText("Migration to SQL");
		migration.addSelectionListener(new MigrationToolbarAdapter(this));
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setText("Refresh");
		refreshItem.addSelectionListener(new AppWindowSelectionAdapter(new AppWindowContext(appWindow)));
	}

	private void showConnectMenu(ToolItem item)
	{
		Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
		MainMenu.fillConnectMenu(appWindow, menu, "toolbarDropDown");
		Rectangle bounds = item.getBounds();
		// Item bounds are relative to the toolbar, so the item's bottom-left corner is converted
		// to display coordinates; bounds (40, 0, w, 24) place the menu at toolbar point (40, 24).
		Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}

	public void toggle()
	{
		boolean visible = !toolBar.getVisible();
		toolBar.setVisible(visible);
		((GridData) toolBar.getLayoutData()).exclude = !visible;
		toolBar.getParent().layout(true);
	}

	void updateItems()
	{
		// getConnections first drops connections that are no longer connected, so Refresh is
		// disabled once every connection has closed.
		refreshItem.setEnabled(!appWindow.getSidePanel().getTreeController().getConnections().isEmpty());
	}
}
