package eldanex.gui;

/**
 * Gives a menu item's listener the main window it acts on.
 */
class AppWindowContext
{
	/**
	 * The window is fixed when the context is made.
	 */
	final MainWindow appWindow;

	AppWindowContext(MainWindow appWindow)
	{
		this.appWindow = appWindow;
	}
}
