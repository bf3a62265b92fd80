/*
 * Tab folder selection listener that asks the main window to update its actions, but only when the
 * newly selected tab shows this extractor view.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionControlListener extends SelectionAdapter {
	final ExtractorView extractorView;

	SelectionControlListener(ExtractorView extractorView) {
		this.extractorView = extractorView;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		// The null check avoids calling equals on a tab that has no control.
		if (extractorView.tabFolder.getSelection().getControl() != null && extractorView.tabFolder.getSelection().getControl().equals(extractorView)) {
			extractorView.mainWindow.updateActions();
		}
	}
}
