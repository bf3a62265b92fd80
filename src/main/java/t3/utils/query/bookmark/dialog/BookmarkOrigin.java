package t3.utils.query.bookmark.dialog;

/**
 * Where a saved or history query was applied from (reported to telemetry as a location and a method).
 */
public enum BookmarkOrigin {
	/**
	 * The strings are the reported location and method. Both history entries share a location and
	 * differ by method.
	 */
	QUERY_HISTORY_DOUBLE_CLICK("query history", "double click"),
	QUERY_HISTORY_LOAD_BUTTON("query history", "load button"),
	MY_QUERIES_CONTEXT_MENU("my queries", "context menu");

	private final String location;
	private final String method;

	BookmarkOrigin(String location, String method) {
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
