package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import t3.utils.gui.FocusArea;

/**
 * Tracks whether the results folder has the focus, for tab traversal.
 */
final class ResultsFocusListener implements FocusListener {

	private final SqlQueryTab tab;

	ResultsFocusListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Losing focus always resets to the top-level tab area, not to the area that was held
		// before.
		tab.focusArea = FocusArea.TOP_LEVEL_TAB;
	}
}
