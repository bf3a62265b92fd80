package t3.utils.editor;

import java.util.Set;

/**
 * The languages of the code editors, with the keywords each colours.
 */
public enum JsonEditorSettings {

	JAVA_JSON(false, "true", "false", "null", "undefined"),
	SQL(true, "select", "from", "where", "and", "or", "not", "in", "is", "null", "as", "join", "left", "right",
			"inner", "outer", "on", "group", "by", "order", "having", "limit", "offset", "asc", "desc", "distinct",
			"like", "between", "case", "when", "then", "else", "end", "union", "all", "exists", "insert", "into",
			"values", "update", "set", "delete", "true", "false");

	private final boolean ignoreCase;
	private final Set<String> keywords;

	JsonEditorSettings(boolean ignoreCase, String... keywords) {
		this.ignoreCase = ignoreCase;
		this.keywords = Set.of(keywords);
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
