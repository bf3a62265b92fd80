/*
 * Five JSON flavours, each with a short name, a label for users and a long description; value()
 * returns the label, and toLongDescription() puts the label before the description, e.g. "JSON -
 * pure (multi-line): Plain JSON without type wrappers (ids and dates as strings), indented".
 */
package t3.utils.export;

/**
 * The JSON flavours documents are written and read in.
 */
public enum ExportFormat {
	JSON_MONGOSH("mongosh", "JSON - mongosh", "JSON in the syntax of mongosh, e.g. ObjectId(\"...\"), ISODate(\"...\")"),
	JSON_MONGO_SHELL("mongo shell", "JSON - mongo shell", "JSON in the syntax of the legacy mongo shell, e.g. ObjectId(\"...\"), ISODate(\"...\")"),
	JSON_MONGOEXPORT("mongoexport", "JSON - mongoexport", "Extended JSON as mongoexport writes it, one document per line"),
	JSON_SIMPLE_MULTILINE("simple", "JSON - simple (multi-line)", "Extended JSON, indented over several lines"),
	JSON_PURE_MULTILINE("pure", "JSON - pure (multi-line)", "Plain JSON without type wrappers (ids and dates as strings), indented");

	public final String name;
	public final String userFriendlyString;
	/**
	 * Set here rather than by the constructor, so every constant reports true.
	 */
	public final boolean isJson = true;
	private final String longDescription;

	ExportFormat(String name, String userFriendlyString, String longDescription) {
		this.name = name;
		this.userFriendlyString = userFriendlyString;
		this.longDescription = longDescription;
	}

	/**
	 * Returns the label for users, not the short name.
	 */
	public String value() {
		return userFriendlyString;
	}

	public String toLongDescription() {
		return userFriendlyString + ": " + longDescription;
	}
}
