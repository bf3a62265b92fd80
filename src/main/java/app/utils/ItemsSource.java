package app.utils;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Combo;

import t3.eldanex.gui.store.QueryFolder;
import t3.utils.connman.LocationCombo;

/**
 * A dialog that edits saved queries and picks their folder with a {@link LocationCombo}.
 */
public interface ItemsSource {

	List getItems();

	default void selectLocation(Combo combo, UUID folderId) {
		LocationCombo.select(combo, folderId);
	}

	default QueryFolder getSelectedLocation(Combo combo) {
		return LocationCombo.getSelected(combo);
	}
}
