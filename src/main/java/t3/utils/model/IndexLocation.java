package t3.utils.model;

/**
 * Where copied indexes go: a collection of a database, and the name under which the new index shows in the tree.
 */
public class IndexLocation {

	private final String databaseName;
	private final String collectionName;
	private final String refName;

	/**
	 * All three names are stored as given; none is checked here for null or empty.
	 */
	public IndexLocation(String databaseName, String collectionName, String refName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.refName = refName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getRefName() {
		return refName;
	}
}
