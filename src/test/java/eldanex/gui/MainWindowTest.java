package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MainWindowTest
{
	@Test
	void startsIntoAnOpenTitledMainWindow()
	{
		Display display = Display.getDefault();
		MainWindow window = new MainWindow(display);
		window.open();
		Shell shell = MainWindow.getShell();
		assertSame(window, MainWindow.getInstance());
		assertTrue(shell.isVisible());
		assertEquals(MainWindow.TITLE, shell.getText());
		assertFalse(shell.getMenuBar() == null);
		display.asyncExec(shell::close);
		window.runEventLoop();
		assertTrue(shell.isDisposed());
	}
}
