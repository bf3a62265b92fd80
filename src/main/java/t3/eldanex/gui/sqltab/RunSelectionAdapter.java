package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the SQL statement at the cursor or the selection.
 */
final class RunSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	RunSelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab decides whether the statement at the cursor or the selection runs.
		tab.runStatement();
	}
}
