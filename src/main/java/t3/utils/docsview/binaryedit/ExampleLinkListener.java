/*
 * Copies the clicked example link's target, which SWT passes in the event's text, into the
 * ExampleInputPanel's value field.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExampleLinkListener extends SelectionAdapter {

	final ExampleInputPanel owner;

	ExampleLinkListener(ExampleInputPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.owner.valueText.setText(e.text);
	}
}
