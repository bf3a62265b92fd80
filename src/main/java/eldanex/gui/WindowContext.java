package eldanex.gui;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tabfolder.support.DockManager;

/**
 * The Window menu: the main window first, then every other open window of the program; choosing one brings
 * it to the front. The menu is filled each time it opens.
 */
class WindowContext
{
	final MainWindow appWindow;
	final WindowList windowList;

	WindowContext(MainWindow appWindow, Menu menu)
	{
		this.appWindow = appWindow;
		this.windowList = new WindowList();
		// The menu is rebuilt on every show, so it matches the windows open at that moment.
		menu.addMenuListener(new MenuAdapter()
		{
			@Override
			public void menuShown(MenuEvent e)
			{
				fill(menu);
			}
		});
	}

	private void fill(Menu menu)
	{
		// Clears the previous entries before refilling.
		MenuUtils.clear(menu);
		ActivateShellAction main = new ActivateShellAction(this);
		main.setText(MainWindow.getShell().getText());
		new ActionContributionItem(main).fill(menu, -1);
		for (Shell shell : menu.getDisplay().getShells())
		{
			// The main window was added above; hidden shells are left out.
			if (shell != MainWindow.getShell() && shell.isVisible())
			{
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(shell.getText());
				if (DockManager.forShell(shell) != null)
				{
					// A window of detached tabs: its active tab folder becomes the main window's active one.
					item.addSelectionListener(new ShellSelectionListener(new ProfilerCanvas(shell)));
					continue;
				}
				// Registered before the adapter below. SWT notifies listeners in the order they
				// were added, so the chosen shell is recorded by the time the adapter runs.
				item.addListener(SWT.Selection, e -> windowList.selected = shell);
				item.addSelectionListener(new WindowSelectionAdapter(this));
			}
		}
	}

	/**
	 * The window whose Window menu item was chosen.
	 */
	static class WindowList
	{
		private Shell selected;

		Shell getSelectedWindow()
		{
			return selected;
		}
	}
}
