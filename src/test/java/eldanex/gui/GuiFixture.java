package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;

import app.utils.AppEnvironment;

/**
 * What the GUI tests share: each test runs on a config dir of its own against the stand-in server; afterwards the
 * trial licence is off, every shell is disposed, the server is stopped and the settings are reset.
 */
public abstract class GuiFixture extends ServerFixture {

	/** Set by {@link #openWindow(boolean)}. */
	protected MainWindow window;

	@AfterEach
	protected void disposeAll() {
		AppEnvironment.getLicenseManager().deactivate();
		if (window != null) {
			window.getMainFolder().dispose();
		}
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
	}

	/**
	 * Creates the main window, shows it where asked, and opens a saved connection to the stand-in server in it.
	 */
	protected void openWindow(boolean open) {
		window = new MainWindow(display);
		if (open) {
			window.open();
		}
		connection = window.openConnection(saveConnection().getId());
	}

	/**
	 * Pumps the UI thread until the condition holds, for at most 30 s, then fails with "timed out"
	 * if it still does not hold.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeps only when no event was waiting, so the loop does not spin while the condition
			// stays false.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/**
	 * Runs the queued UI work.
	 */
	protected static void pump() {
		// Five rounds, because work run in one round can queue more.
		for (int i = 0; i < 5; i++) {
			while (Display.getDefault().readAndDispatch()) {
				// next
			}
		}
	}

	/**
	 * The first editable text editor below the parent.
	 */
	protected static StyledText findEditor(Composite parent) {
		return (StyledText) find(parent, c -> c instanceof StyledText && ((StyledText) c).getEditable());
	}

	/**
	 * The control that follows the label with the text.
	 */
	protected static Control after(Composite parent, String label) {
		Control found = find(parent, c -> c instanceof Label && label.equals(((Label) c).getText()));
		if (found == null) {
			return null;
		}
		List<Control> siblings = List.of(found.getParent().getChildren());
		// A label that is its parent's last child makes this throw IndexOutOfBoundsException.
		return siblings.get(siblings.indexOf(found) + 1);
	}

	/**
	 * The menu bar entry (item null) or the item of its menu whose text, without mnemonics, starts so.
	 */
	protected static MenuItem item(Menu bar, String menu, String item) {
		for (MenuItem top : bar.getItems()) {
			// Mnemonic markers are stripped; the menu name must match exactly, but an item name
			// only needs to be a prefix, and the first match wins.
			if (top.getText().replace("&", "").equals(menu)) {
				if (item == null) {
					return top;
				}
				for (MenuItem sub : top.getMenu().getItems()) {
					if (sub.getText().replace("&", "").startsWith(item)) {
						return sub;
					}
				}
			}
		}
		throw new AssertionError("No menu item " + menu + " > " + item);
	}
}
