package t3.resources;

import t3.model.TypeInfo;

/**
 * The kinds of saved queries, with the nouns used for them in the interface and the key their text is stored
 * under.
 */
public enum ItemKind implements TypeInfo {
	QUERY("Query", "query", "queries", "query"),
	SQL_QUERY("SQL query", "SQL query", "SQL queries", "sql"),
	AGGREGATION("Aggregation query", "aggregation query", "aggregation queries", "aggregation"),
	SCRIPT("Script", "script", "scripts", "script");

	private final String displayName;
	private final String noun;
	private final String plural;
	private final String specificTypeString;

	ItemKind(String displayName, String noun, String plural, String specificTypeString) {
		this.displayName = displayName;
		this.noun = noun;
		this.plural = plural;
		this.specificTypeString = specificTypeString;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPlural() {
		return plural;
	}

	@Override
	public String getSpecificTypeString() {
		return specificTypeString;
	}

	@Override
	public String toString() {
		return noun;
	}
}
