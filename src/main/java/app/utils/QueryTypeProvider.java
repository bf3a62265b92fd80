package app.utils;

import java.util.List;

import org.eclipse.swt.widgets.Combo;

import t3.eldanex.gui.bookmarks.QueryType;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryFolder;
import t3.utils.connman.LocationCombo;

/**
 * A dialog that makes saved queries of a choice of kinds and picks their folder with a {@link LocationCombo}.
 */
public interface QueryTypeProvider {

	List<QueryType> getQueryTypes();

	/**
	 * Chooses the folder the given query is in.
	 */
	default void selectLocation(Combo combo, BookmarkItem query) {
		// A null query passes a null folder id to the combo.
		LocationCombo.select(combo, query == null ? null : query.getParentId());
	}

	/**
	 * Reads back what selectLocation chose, or whatever the user picked later.
	 */
	default QueryFolder locationOf(Combo combo) {
		return LocationCombo.getSelected(combo);
	}
}
