package app.utils;

/**
 * How a field is written: with its name (NONE), its value alone, or with its full path.
 */
public enum ValueFormat {
	NONE, FIELD_VALUE_ONLY, FIELD_WITH_FULL_PATHNAME
}
