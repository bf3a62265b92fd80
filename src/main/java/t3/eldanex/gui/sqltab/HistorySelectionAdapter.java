/*
 * Selecting the bound widget opens the query history of its SQL tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the SQL query history.
 */
final class HistorySelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	HistorySelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.showHistory();
	}
}
