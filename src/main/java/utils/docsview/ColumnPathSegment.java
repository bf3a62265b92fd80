package utils.docsview;

import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One key of a table column's path, with the type the values under it have when the column knows it.
 */
public class ColumnPathSegment {

	private final String name;
	/**
	 * May be null when the column doesn't know the type; getFieldType then returns an empty
	 * Optional.
	 */
	private final FieldType fieldType;

	public ColumnPathSegment(String name, FieldType fieldType) {
		this.name = name;
		this.fieldType = fieldType;
	}

	public String getName() {
		return name;
	}

	public Optional<FieldType> getFieldType() {
		return Optional.ofNullable(fieldType);
	}
}
