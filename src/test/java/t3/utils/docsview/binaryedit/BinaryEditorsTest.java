/*
 * Checks two binary-editing widgets built on a new SWT shell for each test. The data editor should
 * show the same bytes as hex or as Base64 and decode text edited in place back into bytes. The
 * example input panel should turn typed UUID text into bytes and show bytes that are set on it as
 * Base64.
 */
package t3.utils.docsview.binaryedit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BinaryEditorsTest {

	private Shell shell;

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void dataEditorShowsHexOrBase64AndDecodesWhatIsEditedInPlace() {
		BinaryDataEditor editor = new BinaryDataEditor(shell, 0);
		editor.setData(new byte[] { 1, 2, (byte) 0xff });
		// Each byte is written as two uppercase hex digits, so 0xff becomes FF.
		assertEquals("0102FF", editor.dataText.getText());
		assertEquals("Binary data size: 3 bytes", editor.sizeLabel.getText());

		editor.hexButton.setSelection(false);
		editor.base64Button.setSelection(true);
		// Both buttons' states are set first and then a selection event is sent, so the editor
		// shows the same three bytes again in the encoding now selected.
		editor.hexButton.notifyListeners(SWT.Selection, new Event());
		assertEquals("AQL/", editor.dataText.getText());

		// A null event goes straight to widgetSelected. After that, text typed into the field is
		// what getData decodes, here four Base64 characters into three bytes.
		new EditInPlaceListener(editor).widgetSelected(null);
		editor.dataText.setText("AAEC");
		assertArrayEquals(new byte[] { 0, 1, 2 }, editor.getData());
	}

	@Test
	void uuidPanelTurnsTheTypedUuidIntoItsBytes() {
		ExampleInputPanel panel = new ExampleInputPanel(shell, 4);
		panel.valueText.setText("00112233-4455-6677-8899-aabbccddeeff");
		// A UUID is 128 bits, so 16 bytes, and the last byte comes from the final hex pair of the
		// text.
		assertEquals(16, panel.getData().length);
		assertEquals((byte) 0xff, panel.getData()[15]);
		assertEquals("Hint: valid UUID", panel.hintLabel.getText());

		// Setting bytes writes them back into the text as Base64, as the assert shows for two
		// bytes.
		panel.setData(new byte[] { 1, 2 });
		assertEquals("AQI=", panel.valueText.getText());
	}
}
