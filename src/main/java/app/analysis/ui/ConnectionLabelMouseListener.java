package app.analysis.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the connection label activates the explorer tab.
 */
class ConnectionLabelMouseListener extends MouseAdapter {
	final ResultPage owner;

	ConnectionLabelMouseListener(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Fires on press of any mouse button, not on click or release.
		owner.owner.activate();
	}
}
