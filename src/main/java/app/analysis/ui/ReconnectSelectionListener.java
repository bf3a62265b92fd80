package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The server button: reconnects the result to its server.
 */
class ReconnectSelectionListener extends SelectionAdapter {
	final ResultPage owner;

	ReconnectSelectionListener(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The reconnect logic lives in ResultPage; this only forwards the button press.
		owner.reconnect();
	}
}
