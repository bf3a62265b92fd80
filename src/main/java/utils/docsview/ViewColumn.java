package utils.docsview;

import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One key of a table view node's path: a column segment with the type of the values under it, when known.
 */
public class ViewColumn extends ColumnPathSegment {

	public ViewColumn(String name, FieldType fieldType) {
		super(name, fieldType);
	}

	/**
	 * Same as getFieldType; empty when the type is not known.
	 */
	public Optional<FieldType> findType() {
		return getFieldType();
	}
}
