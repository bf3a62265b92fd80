/*
 * Re-encodes the BinaryDataEditor's bytes when the hex/Base64 choice changes.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EncodingSwitchListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	EncodingSwitchListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Encode data from current binary to the selected format

		byte[] currentData;
		try {
			// Must run before the encoding is replaced, because getData decodes any editable text
			// with the old encoding.
			currentData = editor.getData();
		} catch (IllegalArgumentException ex) {
			MessageDialogs.showError(
					editor.getShell(),
					"Invalid data",
					"The data provided can't be converted into a binary format.",
					ex);
			return;
		}
		editor.encoding = editor.selectedEncoding();
		// setData redraws the preview in the new encoding.
		editor.setData(currentData);
	}
}
