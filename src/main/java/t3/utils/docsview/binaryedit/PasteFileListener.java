/*
 * Imports a file whose path is on the clipboard as a file list, going through the same importFile
 * call as the import button, with its size prompts.
 */
package t3.utils.docsview.binaryedit;

import java.io.File;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;
import t3.utils.gui.dialogs.MessageDialogs;

class PasteFileListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	PasteFileListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {

			String[] fileData = (String[]) ClipboardUtils.getContents(FileTransfer.getInstance());
			// Exactly one file is imported. Several files get a warning and nothing loads, and a
			// null or empty list gets the empty-clipboard warning.
			if (fileData != null && fileData.length > 0) {
				if (fileData.length > 1) {
					MessageDialogs.showWarning(
							editor.getShell(),
							"Too many input files in the clipboard",
							"You can paste only one file at once.");
					return;
				}
				String path = fileData[0];
				File f = new File(path);
				editor.importFile(f);
			} else {
				MessageDialogs.showWarning(
						editor.getShell(),
						"Clipboard is empty",
						"Clipboard contains no files."
						);
			}

		} catch (Exception ex) {
			// Any exception, including a failed cast of the clipboard contents, ends in an error
			// dialog.
			MessageDialogs.showError(editor.getShell(), "Paste File", "Could not paste file", ex);
		}
	}
}
