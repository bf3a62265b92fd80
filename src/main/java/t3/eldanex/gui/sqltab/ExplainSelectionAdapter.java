package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Explains the SQL statement at the cursor or the selection.
 */
final class ExplainSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	ExplainSelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab decides, at the time of the click, which statement is explained.
		tab.explainStatement();
	}
}
