/*
 * Checks that a runnable queued for a widget through DisplayDpi is skipped when the widget is
 * disposed before it runs, and runs when the widget is still alive. It also checks that isDisposed
 * treats null as disposed.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class DisplayDpiTest {

	@Test
	void runnersSkipWidgetsDisposedBeforeTheirTurn() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Label disposed = new Label(shell, SWT.NONE);
			Label alive = new Label(shell, SWT.NONE);
			AtomicBoolean ranForDisposed = new AtomicBoolean();
			AtomicBoolean ranForAlive = new AtomicBoolean();

			DisplayDpi.asyncExec(disposed, () -> ranForDisposed.set(true));
			DisplayDpi.runLater(alive, () -> ranForAlive.set(true));
			// Disposal happens after queueing but before the loop runs the runnables, so the
			// disposed check must happen when they run, not when they are queued.
			disposed.dispose();
			while (display.readAndDispatch()) {
				// run the posted runnables
			}

			assertFalse(ranForDisposed.get());
			assertTrue(ranForAlive.get());
			assertTrue(DisplayDpi.isDisposed(null));
		} finally {
			// The shell is disposed even when an assertion fails, so the labels don't outlive the
			// test.
			shell.dispose();
		}
	}
}
