package utils.docsview;

import java.util.Objects;

import t3.utils.docsview.tableview.Column;

/**
 * The key of a column in the table state: columns with the same whole name share their saved state.
 */
final class ExportOptionsPage {

	final Column column;

	ExportOptionsPage(Column column) {
		this.column = column;
	}

	@Override
	public boolean equals(Object other) {
		// Equality and hash use the same name, so equal keys always hash alike. Two columns whose
		// names are both null count as equal.
		return other instanceof ExportOptionsPage && Objects.equals(column.getName(null), ((ExportOptionsPage) other).column.getName(null));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(column.getName(null));
	}
}
