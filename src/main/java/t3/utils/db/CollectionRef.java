package t3.utils.db;

/**
 * A collection of a database on a server, as named by the views that act on it.
 */
public class CollectionRef {
	private final String serverName;
	private final String databaseName;
	private final String name;
	private final boolean timeSeries;

	/**
	 * Holds the values as given and never changes them; none is checked, so any of them may be
	 * null.
	 */
	public CollectionRef(String serverName, String databaseName, String name, boolean timeSeries) {
		this.serverName = serverName;
		this.databaseName = databaseName;
		this.name = name;
		this.timeSeries = timeSeries;
	}

	public String getServerName() {
		return serverName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getName() {
		return name;
	}

	public boolean isTimeSeries() {
		return timeSeries;
	}
}
