package t3.sharing;

/**
 * The kinds of resources that can be shared with other users, with the description shown for each.
 */
public enum QuickShareInvite {
	/**
	 * The description is display text; code should compare the constants.
	 */
	BOOKMARK("Bookmark"),
	MONGODB_CONNECTION("MongoDB connection"),
	SQL_CONNECTION("SQL connection");

	private final String description;

	QuickShareInvite(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
