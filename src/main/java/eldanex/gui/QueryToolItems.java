/*
 * Builds three tool items on the given toolbar. Two of them are push buttons that just run their
 * callbacks. The third builds a new pop-up of the store's queries each time it is selected, after
 * the saved-queries feature check. Each entry in that pop-up casts its store item to a find query
 * and passes it to the apply callback.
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
import t3.utils.find.FindQuery;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * The query bar's tool items for saved queries: the history and saved-query window, a query file, and a
 * drop-down of the store's saved queries that applies the one picked.
 */
public class QueryToolItems {

	/**
	 * The fields are kept so that setEnabled can reach all three items later.
	 */
	private final ToolItem savedItem;
	private final ToolItem openFileItem;
	private final ToolItem loadItem;

	public QueryToolItems(ToolBar toolBar, QueryStore store, Runnable onSave, Runnable onOpenFile,
			Consumer<FindQuery> onApply) {
		savedItem = new ToolItem(toolBar, SWT.PUSH);
		savedItem.setImage(ColorPalette.getImage(IconKey.Bookmark));
		savedItem.setText("Query history and saved queries");
		savedItem.addListener(SWT.Selection, e -> onSave.run());

		openFileItem = new ToolItem(toolBar, SWT.PUSH);
		openFileItem.setImage(ColorPalette.getImage(IconKey.OpenFile));
		openFileItem.setText("Open query file");
		openFileItem.addListener(SWT.Selection, e -> onOpenFile.run());

		loadItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		loadItem.setImage(ColorPalette.getImage(IconKey.Open));
		loadItem.setText("Load saved query");
		// The selection detail is not checked, so both the button body and its arrow open the
		// saved-query menu.
		loadItem.addListener(SWT.Selection, e -> showSavedQueries(toolBar, store, onApply));
	}

	private void showSavedQueries(ToolBar toolBar, QueryStore store, Consumer<FindQuery> onApply) {
		// When the feature check fails, no menu is built or shown.
		if (!AppEnvironment.checkFeature(toolBar.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
		for (BookmarkItem item : store.getItems()) {
			MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			// String.valueOf keeps a null name from reaching setText.
			menuItem.setText(String.valueOf(item.getName()));
			// Every store item must be a FindQuery, or choosing its entry throws
			// ClassCastException.
			menuItem.addListener(SWT.Selection, e -> onApply.accept((FindQuery) item));
		}
		// A count of zero means the store had no items, so a single disabled placeholder stands
		// in.
		if (menu.getItemCount() == 0) {
			MenuItem empty = new MenuItem(menu, SWT.PUSH);
			empty.setText("No saved queries");
			empty.setEnabled(false);
		}
		// The menu opens just below the load item, at its bottom-left corner converted from
		// toolbar to display coordinates.
		Rectangle bounds = loadItem.getBounds();
		Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}

	/**
	 * All three items are switched on or off together.
	 */
	public void setEnabled(boolean enabled) {
		savedItem.setEnabled(enabled);
		openFileItem.setEnabled(enabled);
		loadItem.setEnabled(enabled);
	}
}
