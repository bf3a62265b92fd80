package t3.resources;

/**
 * The kinds of saved queries, with the nouns used for them in the interface.
 */
public enum ItemKind {
	QUERY("Query", "query"),
	SQL_QUERY("SQL query", "SQL query"),
	AGGREGATION("Aggregation query", "aggregation query"),
	SCRIPT("Script", "script");

	private final String displayName;
	private final String noun;

	ItemKind(String displayName, String noun) {
		this.displayName = displayName;
		this.noun = noun;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return noun;
	}
}
