/*
 * Switches the BinaryDataEditor text from a read-only preview to an editable full encoding of its
 * bytes, for data of at most 1000 bytes.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditInPlaceListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	EditInPlaceListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Already editing: a second press must not overwrite the user's text.
		if (editor.dataText.getEditable()) return;

		if (editor.data != null && editor.data.length > 1000) {
			MessageDialogs.showInfo(
					editor.getShell(),
					"Binary data too large",
					"In-Place editing of larger objects is not available at the moment.");
			return;
		}
		if (editor.data == null) {
			editor.dataText.setText("");
		} else {
			// Encodes the whole array rather than the 128-byte preview, so that getData can decode
			// all of it back.
			editor.dataText.setText(editor.encoding.encode(editor.data));
		}
		editor.dataText.setEditable(true);
		editor.dataText.setFocus();
		editor.sizeLabel.setVisible(false);
		// The encoding stays fixed while editing because getData decodes the text with it. setData
		// turns these buttons back on.
		editor.hexButton.setEnabled(false);
		editor.base64Button.setEnabled(false);
	}
}
