package eldanex.gui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.AppSettings;

/**
 * Each test runs on a config dir of its own with fresh settings; the shells it leaves are disposed afterwards. The
 * static helpers find controls below a shell or composite.
 */
public abstract class ConfigFixture {

	@TempDir
	protected Path configDir;

	/**
	 * One Display is shared by all tests on this thread.
	 */
	protected final Display display = Display.getDefault();

	@BeforeEach
	protected void useConfigDir() {
		// a window an earlier test left open would take the activation back from the dialogs opened here, and would
		// save its session into this test's config dir when it closes
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		// The reset makes AppSettings re-read the property, so it uses the new dir.
		AppSettings.reset();
	}

	@AfterEach
	protected void clearConfigDir() {
		// Shells are disposed before the property is cleared, so anything a window writes as it
		// goes still lands in the temp dir.
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	/**
	 * The first control below the parent that passes the test.
	 */
	protected static Control find(Composite parent, Predicate<Control> test) {
		// Depth-first: a child is tested before its own descendants and before later siblings.
		for (Control child : parent.getChildren()) {
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, test);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when no control below the parent passes the test.
		return null;
	}

	/**
	 * The controls of the type at or below the control, in order (not looking inside a match).
	 */
	protected static <T> List<T> controls(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A matching control is collected without searching inside it, even if it is a Composite.
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(controls(child, type));
			}
		}
		return found;
	}

	protected static Button button(Composite parent, String text) {
		// Matches the exact button text and returns null when no button matches.
		return (Button) find(parent, c -> c instanceof Button && text.equals(((Button) c).getText()));
	}
}
