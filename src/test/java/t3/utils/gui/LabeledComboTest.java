/*
 * Checks LabeledCombo on a real SWT shell. Items are shown through a label function, and the
 * chosen value is read back as a typed value. A selection listener receives that value, and
 * replacing the items with a null selection leaves nothing selected.
 */
package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class LabeledComboTest {

	@Test
	void showsLabelsAndAnswersWithValues() {
		Shell shell = new Shell(Display.getDefault());
		try {
			LabeledCombo<TimeUnit> combo = new LabeledCombo<>(shell, List.of(TimeUnit.SECONDS, TimeUnit.MINUTES),
					TimeUnit.MINUTES, unit -> unit.name().toLowerCase());
			Combo control = (Combo) combo.getChildren()[0];
			assertArrayEquals(new String[] { "seconds", "minutes" }, control.getItems());
			assertEquals(TimeUnit.MINUTES, combo.getSelectedValue());

			// A one-element array lets the listener lambda store its argument, because captured
			// locals must be effectively final.
			TimeUnit[] chosen = new TimeUnit[1];
			combo.onSelection(unit -> chosen[0] = unit);
			control.select(0);
			// Combo.select sends no Selection event, so the event is fired by hand to reach the
			// onSelection listener; index 0 maps back to SECONDS.
			control.notifyListeners(SWT.Selection, null);
			assertEquals(TimeUnit.SECONDS, chosen[0]);

			combo.setItems(List.of(TimeUnit.HOURS), null);
			assertNull(combo.getSelection());
		} finally {
			shell.dispose();
		}
	}
}
