package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fieldtree.ColumnConfig;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import t3.utils.widgets.GridDataBuilder;

/**
 * The "query target" row of the saved-query dialogs: keeps or drops the field-tree columns a query's results
 * show. Only collection find queries have result columns.
 */
public class QueryTargetSelector {

	private final Combo combo;
	private final ColumnConfig config;

	public QueryTargetSelector(Composite parent, BookmarkItem query) {
		// Only a ColumnConfig counts; any other or missing column setting leaves just "All
		// fields".
		config = query == null || !(query.getColumnConfig() instanceof ColumnConfig) ? null
				: (ColumnConfig) query.getColumnConfig();
		combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		combo.add("All fields");
		if (config != null) {
			combo.add(config.getTitle().getString());
		}
		// Selects the last item: the query's own columns when it has them, else "All fields".
		combo.select(combo.getItemCount() - 1);
		setType(query == null ? ItemKind.QUERY : query.getType());
	}

	/**
	 * Offers the columns only to the kinds of queries that show them.
	 */
	public void setType(ItemKind kind) {
		combo.setEnabled(kind == ItemKind.QUERY && config != null);
	}

	/**
	 * Shows the given columns, when they are the query's own.
	 */
	public void setLocation(Object location) {
		// Compared by identity; only the very object read from the query selects it.
		if (config != null && config == location) {
			combo.select(1);
		}
	}

	/**
	 * The kept columns, or null when the query shows all fields.
	 */
	public ColumnConfig getConfig() {
		// A disabled combo yields null even with index 1 chosen, e.g. after the kind changed away
		// from QUERY.
		return combo.isEnabled() && combo.getSelectionIndex() == 1 ? config : null;
	}
}
