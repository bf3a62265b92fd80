package app.analysis.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the documents of the node double-clicked in the result tree.
 */
class TreeMouseListener extends MouseAdapter {
	final ResultPage owner;

	TreeMouseListener(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Double-clicks before any result is shown are ignored.
		if (owner.result != null) {
			owner.onSelectionChanged();
		}
	}
}
