package utils.docsview;

/**
 * What the Copy items of the Edit menu put on the clipboard for a selected field: its value as shown, its value as
 * JSON, the field with its name, or its path.
 */
public enum CopyMode {
	/**
	 * Listed in the same order CopyMenuHelper adds its Copy items.
	 */
	VALUE_AS_TEXT,
	VALUE,
	FIELD,
	PATH
}
