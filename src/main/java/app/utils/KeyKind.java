package app.utils;

/**
 * The part of a field a search matched: its key or its value.
 */
public enum KeyKind {
	KEY,
	VALUE
}
