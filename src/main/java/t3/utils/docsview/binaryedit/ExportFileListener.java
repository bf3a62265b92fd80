/*
 * Asks for a target path in a save dialog opened at FileLocations.DEFAULT and passes it to
 * BinaryDataEditor.exportFile. A null path exports nothing.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileLocations;
import t3.utils.widgets.SaveFileDialog;

class ExportFileListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	ExportFileListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		String path = new SaveFileDialog(editor.getShell(), "Select target").withLocation(FileLocations.DEFAULT).openPath();
		if (path != null) {
			editor.exportFile(path);
		}
	}
}
