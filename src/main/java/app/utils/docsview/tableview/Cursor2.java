/*
 * Holds an immutable cursor: an unmodifiable copy of the selected row indexes and one column
 * index, where each with-method returns a new cursor.
 */
package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selected rows and the focused column of a table view node.
 */
public final class Cursor2 {

	private final List<Integer> rows;
	private final int columnIndex;

	public Cursor2(List<Integer> rows, int columnIndex) {
		// The copy keeps later changes to the caller's list out of this cursor.
		this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
		this.columnIndex = columnIndex;
	}

	public List<Integer> getRows() {
		return rows;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public Cursor2 withColumnIndex(int columnIndex) {
		return new Cursor2(rows, columnIndex);
	}

	public Cursor2 withRows(List<Integer> rows) {
		return new Cursor2(rows, columnIndex);
	}
}
