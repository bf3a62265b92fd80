/*
 * Adds one drop-down tool item that acts on the saved-queries feature flag. Clicking the button
 * body runs one action directly. The arrow rebuilds a pop-up menu with the load actions and, when
 * the feature is on, every query in the store. Picking a query casts it to the caller's type and
 * hands it to the consumer.
 */
package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * The Load drop-down of a query tab's toolbar: the button loads a saved query (or a file without saved queries),
 * the arrow offers both plus the saved queries of the tab's kind.
 */
public class QueryLoadMenu {

	@SuppressWarnings("unchecked")
	public <T extends BookmarkItem> QueryLoadMenu(ToolBar toolBar, QueryStore store, Runnable loadQuery,
			Runnable loadFile, Consumer<T> openQuery) {
		// The flag is read once, when the item is built, so a later change does not affect this
		// button.
		boolean savedQueries = AppEnvironment.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
		ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setText("Load");
		item.setImage(ColorPalette.getImage(IconKey.Open));
		Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
		// The menu belongs to the shell, not the toolbar, so it is disposed here together with the
		// toolbar.
		toolBar.addDisposeListener(e -> menu.dispose());
		item.addListener(SWT.Selection, e -> {
			// Any detail other than ARROW means the button body was clicked.
			if (e.detail != SWT.ARROW) {
				(savedQueries ? loadQuery : loadFile).run();
				return;
			}
			// The menu is emptied and refilled on each opening, so it always shows the store's
			// current items.
			for (MenuItem old : menu.getItems()) {
				old.dispose();
			}
			if (savedQueries) {
				add(menu, "Load query", loadQuery);
			}
			add(menu, "Load file", loadFile);
			if (savedQueries && !store.getItems().isEmpty()) {
				new MenuItem(menu, SWT.SEPARATOR);
				for (BookmarkItem query : store.getItems()) {
					// The cast is unchecked, so a store item that is not a T fails only inside the
					// consumer.
					add(menu, query.getName(), () -> openQuery.accept((T) query));
				}
			}
			// The item's bounds are in toolbar coordinates; an item at x=40, y=0, height=24 places
			// the menu at toolbar point (40, 24), converted to the display.
			Rectangle bounds = item.getBounds();
			Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(location);
			menu.setVisible(true);
		});
	}

	private static void add(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}
}
