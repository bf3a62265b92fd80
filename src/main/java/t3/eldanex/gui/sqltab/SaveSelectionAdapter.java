package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * The save tool item: its arrow opens the save menu, the button saves the query (or the file when
 * saved queries are not available).
 */
final class SaveSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;
	private final Menu menu;

	SaveSelectionAdapter(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// ARROW is the detail of a click on the tool item's drop-down arrow rather than on its
		// button.
		if (e.detail == SWT.ARROW) {
			ToolItem item = (ToolItem) e.widget;
			Rectangle bounds = item.getBounds();
			// The item bounds are relative to the tool bar, so the item's bottom-left corner is
			// turned into display coordinates to open the menu just below it.
			Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(location);
			menu.setVisible(true);
		} else if (AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			tab.saveQuery();
		} else {
			tab.saveFile();
		}
	}
}
