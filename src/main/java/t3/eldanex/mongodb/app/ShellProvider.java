package t3.eldanex.mongodb.app;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;

/**
 * Gives the program's main shell to code that has no widget of its own.
 */
public final class ShellProvider {

	private ShellProvider() {
	}

	public static Shell getShell() {
		return MainWindow.getShell();
	}
}
