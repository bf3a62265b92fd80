package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Moves the traversal focus to the results folder when one of its tabs is picked.
 */
final class ResultsFolderSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	ResultsFolderSelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Set on selection as well as on focus, so picking a tab marks the results area.
		tab.focusArea = FocusArea.RESULTS_TAB;
	}
}
