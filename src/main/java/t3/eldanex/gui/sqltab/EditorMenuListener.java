/*
 * Rebuilds the SQL editor's context menu each time it opens, so the run and explain labels match
 * whether text is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the SQL editor each time it is shown.
 */
final class EditorMenuListener extends MenuAdapter {

	private final SqlQueryTab tab;
	private final Menu menu;

	EditorMenuListener(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Old items are disposed first so entries do not pile up across openings.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		// The label is chosen when the menu opens. The action checks the selection when it runs.
		item(tab.hasSelection() ? "Run selected statement" : "Run statement at cursor", tab::runStatement);
		item(tab.hasSelection() ? "Explain selected statement" : "Explain statement at cursor", tab::explainStatement);
		new MenuItem(menu, SWT.SEPARATOR);
		item("New script", tab::newScript);
	}

	private void item(String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}
}
