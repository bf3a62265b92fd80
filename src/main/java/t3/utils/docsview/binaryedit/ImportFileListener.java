/*
 * Lets the user pick a file in an open dialog that starts at FileLocations.DEFAULT and passes it
 * to BinaryDataEditor.importFile, which checks the size and loads the file. A null result skips
 * the import.
 */
package t3.utils.docsview.binaryedit;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileLocations;
import t3.utils.widgets.OpenFileDialog;

class ImportFileListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	ImportFileListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		File file = new OpenFileDialog(editor.getShell(), "Select file to import").withLocation(FileLocations.DEFAULT).openFile();
		if (file != null) {
			editor.importFile(file);
		}
	}
}
