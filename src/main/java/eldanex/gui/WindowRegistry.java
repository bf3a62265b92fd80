package eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * The main window as the global toolbar's actions reach it.
 */
final class WindowRegistry
{
	static MainWindow appWindow;

	private WindowRegistry()
	{
	}

	/**
	 * Hides the context menus that are open in the program's windows.
	 */
	static void closeMenus()
	{
		// Must run on the UI thread, because elsewhere Display.getCurrent() returns null.
		for (Shell shell : Display.getCurrent().getShells())
		{
			closeMenus(shell);
		}
	}

	/**
	 * Walks the control and all its descendants, hiding each visible context menu found.
	 */
	private static void closeMenus(Control control)
	{
		Menu menu = control.getMenu();
		if (menu != null && !menu.isDisposed() && menu.isVisible())
		{
			menu.setVisible(false);
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				closeMenus(child);
			}
		}
	}
}
