package t3.utils.connman;

/**
 * The read preference modes of a connection, with the names a connection string uses for them.
 */
public enum ReadPrefMode {
	PRIMARY("primary"),
	PRIMARY_PREFERRED("primaryPreferred"),
	SECONDARY("secondary"),
	SECONDARY_PREFERRED("secondaryPreferred"),
	NEAREST("nearest");

	private final String uriName;

	ReadPrefMode(String uriName) {
		this.uriName = uriName;
	}

	/**
	 * The connection string's spelling, e.g. "secondaryPreferred" for SECONDARY_PREFERRED.
	 */
	public String toUriString() {
		return uriName;
	}
}
