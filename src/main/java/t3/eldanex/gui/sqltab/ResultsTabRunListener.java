package t3.eldanex.gui.sqltab;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the pending query when the Result tab is selected.
 */
final class ResultsTabRunListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	ResultsTabRunListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Assumes the listener sits on a CTabFolder. Picking any other tab of the folder runs
		// nothing.
		if (((CTabFolder) e.widget).getSelection() == tab.resultsTab) {
			tab.showResults();
		}
	}
}
