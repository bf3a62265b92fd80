package app.utils.docsview.tableview;

import java.util.List;

import t3.utils.docsview.tableview.TableRow;

/**
 * Moves a filled layout's cursor to the line of the given name, when it has one.
 */
public final class LayoutSync {

	private LayoutSync() {
	}

	public static void sync(RowLayout layout, String columnName) {
		// A null name, or a name with no line, leaves the cursor as it is.
		if (columnName == null) {
			return;
		}
		List<TableRow> columns = layout.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			// The first line with the name wins.
			if (columnName.equals(columns.get(i).getName())) {
				layout.setCursor(layout.getCursor().withColumnIndex(i));
				return;
			}
		}
	}
}
