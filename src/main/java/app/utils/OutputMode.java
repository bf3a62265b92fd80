package app.utils;

/**
 * How a field is written as text: as a whole value, as its value only, or as a pair with its full path as name.
 */
public enum OutputMode {
	NONE,
	FIELD_VALUE_ONLY,
	/**
	 * The name is the field's full path, not only its last key.
	 */
	FIELD_WITH_FULL_PATHNAME
}
