/*
 * Opens FieldNameDialog without blocking and checks that its default button follows the typed
 * name. The button is enabled for a new name and disabled for an empty name or one in the existing
 * set, and getFieldName returns the current text.
 */
package t3.eldanex.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class FieldNameDialogTest {

	@Test
	void okFollowsTheNameAndReturnsTheTypedName() {
		Shell shell = new Shell(Display.getDefault());
		// The dialog starts with "street", which is not in the taken set {"city"}, so OK begins
		// enabled.
		FieldNameDialog dialog = new FieldNameDialog(shell, new ExistingNames(Set.of("city"), "street"));
		// A non-blocking open returns at once, so the test can change the shell's widgets directly
		// on this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Text name = findText(dialog.getShell());
			Button ok = dialog.getShell().getDefaultButton();
			assertTrue(ok.isEnabled());
			name.setText("city");
			assertFalse(ok.isEnabled(), "a name already taken blocks OK");
			name.setText("");
			assertFalse(ok.isEnabled(), "an empty name blocks OK");
			name.setText("zip");
			assertTrue(ok.isEnabled());
			assertEquals("zip", dialog.getFieldName());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth first in child order and returns the first Text found, descending into nested
	 * composites; returns null when the tree holds none.
	 */
	private static Text findText(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text found = findText((Composite) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
