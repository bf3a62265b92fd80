/*
 * Refreshes the query code view when the user switches to its tab in the results folder.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the query code when its tab is picked.
 */
final class ResultsTabSelectionTracker extends SelectionAdapter {

	private final SqlQueryTab tab;

	ResultsTabSelectionTracker(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the tab whose control is the query code view triggers a refresh; other tabs are
		// ignored.
		if (((CTabFolder) e.widget).getSelection().getControl() == tab.queryCodeView) {
			tab.queryCodeView.updateCode();
		}
	}
}
