package t3.eldanex.gui.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands or restores the output panel whose layout-mode item was chosen.
 */
class ModeSelectionListener extends SelectionAdapter {

	final OutputPanel panel;

	ModeSelectionListener(final OutputPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent se) {
		// The controller decides whether this expands or restores the panel; the listener keeps no
		// state of its own.
		panel.controller.toggleExpanded(panel);
	}
}
