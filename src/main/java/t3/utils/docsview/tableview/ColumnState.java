package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;
import utils.docsview.ColumnPathSegment;

/**
 * A column of the table view: the dotted path of the field it shows below a row, and the type of its values
 * (MIXED when rows differ).
 */
public class ColumnState {

	private final Path path;
	/**
	 * Not final, because the table's rebuild sets it to MIXED once rows disagree.
	 */
	private FieldType fieldType;

	public ColumnState(List<ColumnPathSegment> segments, FieldType fieldType) {
		this.path = new Path(segments);
		this.fieldType = fieldType;
	}

	public String getName() {
		return path.toString();
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * The keys of a column's path, outermost first.
	 */
	public static class Path {
		private final List<ColumnPathSegment> segments;

		Path(List<ColumnPathSegment> segments) {
			// Copied, so later changes to the caller's list don't move the column.
			this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
		}

		public List<ColumnPathSegment> getSegments() {
			return segments;
		}

		@Override
		public String toString() {
			// Segments a and b give "a.b". An empty path gives "", the name of the column of plain
			// array values.
			StringBuilder text = new StringBuilder();
			for (ColumnPathSegment segment : segments) {
				if (text.length() > 0) {
					text.append('.');
				}
				text.append(segment.getName());
			}
			return text.toString();
		}
	}
}
