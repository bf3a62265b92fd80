/*
 * Replaces the editor's bytes with an empty array. This leaves a blank read-only view showing size
 * 0, with editing in place enabled.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

	final BinaryDataEditor editor;

	ResetListener(BinaryDataEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.setData(new byte[] {});
	}
}
