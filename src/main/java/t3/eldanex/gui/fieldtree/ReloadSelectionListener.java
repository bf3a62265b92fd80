/*
 * Selection listener that reloads the extractor view whenever its widget is selected, passing no
 * event data along.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
	final ExtractorView extractorView;

	ReloadSelectionListener(ExtractorView extractorView) {
		this.extractorView = extractorView;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		extractorView.reload();
	}
}
