/*
 * Opens the add-element dialog for a NUMBER_LONG field without blocking and checks the first
 * button. It should be enabled only while the text parses as a value of that type. Pressing it
 * should make getValue return a Long while the chosen field type is kept. The shell is disposed in
 * finally, so a failing assert leaves no window behind.
 */
package t3.utils.docsview.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.Formatter;
import app.utils.document.FieldType;
import t3.common.history.CollectionHistorySupport;

class AddElementDialogTest {

	@Test
	void acceptsOnlyAValueOfTheChosenTypeInPlainOrShellSyntax() {
		Shell shell = new Shell(Display.getDefault());
		try {
			AddElementDialog dialog = new AddElementDialog(shell, new Formatter(), FieldType.NUMBER_LONG,
					new CollectionHistorySupport(false, false, false, false, false));
			// Without this, open would run its own event loop and the test would stop until the
			// dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open("tags");
			// The default value is shown in shell syntax, so text typed in that form has to be
			// accepted as well.
			assertEquals("NumberLong(0)", dialog.valueControl.getText());

			dialog.valueControl.setText("{ broken");
			assertFalse(dialog.getButton(0).isEnabled());
			dialog.valueControl.setText("NumberLong(7)");
			assertTrue(dialog.getButton(0).isEnabled());
			// With a null event the button's selection listeners run as if the user had pressed
			// it, after which getValue returns the parsed long.
			dialog.getButton(0).notifyListeners(SWT.Selection, null);

			assertEquals(7L, dialog.getValue());
			assertEquals(FieldType.NUMBER_LONG, dialog.getFieldType());
		} finally {
			shell.dispose();
		}
	}
}
