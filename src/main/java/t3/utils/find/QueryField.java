package t3.utils.find;

/**
 * The keys of a saved find query's JSON text.
 */
public enum QueryField {
	/**
	 * These strings are the keys in saved query text, so renaming one stops saved queries from
	 * reading.
	 */
	QUERY("query"),
	PROJECTION("projection"),
	SORT("sort"),
	LIMIT("limit"),
	SKIP("skip"),
	TIMESTAMP("timestamp");

	private final String fieldValue;

	QueryField(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
