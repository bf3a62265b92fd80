package t3.utils.model;

import eldanex.gui.ConnectionTreeContentProvider.Node;

/**
 * An item below a collection in the connection tree (such as an index), by the collection's node and its name.
 */
public class CollectionRef {

	private final Node collection;
	private final String name;

	public CollectionRef(Node collection, String name) {
		this.collection = collection;
		this.name = name;
	}

	public Node getCollection() {
		return collection;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only admin, local and config are not user databases; null or any other name is one.
	 */
	public static boolean isUserDatabase(String databaseName) {
		return !"admin".equals(databaseName) && !"local".equals(databaseName) && !"config".equals(databaseName);
	}
}
