package t3.utils.query.bookmark.dialog;

/**
 * Where a saved query was created, saved or edited from (reported to telemetry as a location and a method).
 */
public enum BookmarkContext {
	/**
	 * The two strings are the reported values, so changing one changes what is recorded. Constants
	 * with the same location differ only by method.
	 */
	KEYBOARD_SHORTCUT("editor", "keyboard shortcut"),
	NEW_QUERY_BUTTON("query manager", "new query button"),
	NEW_QUERY_CONTEXT_MENU("query manager", "context menu"),
	QUERIES_CONTEXT_MENU("queries", "context menu"),
	QUERIES_EDIT_BUTTON("queries", "edit button"),
	QUERY_SAVE_AS_BUTTON("query", "save as button"),
	QUERY_SAVE_BUTTON("query", "save button"),
	QUERY_SAVE_UNSAVED_CHANGES("query", "unsaved changes prompt");

	private final String location;
	private final String method;

	BookmarkContext(String location, String method) {
		this.location = location;
		this.method = method;
	}

	public String getLocation() {
		return location;
	}

	public String getMethod() {
		return method;
	}
}
