package t3.utils.model;

/**
 * A collection as the connection tree shows it.
 */
public class MongoCollection2 {

	private final t3.utils.tree.CollectionRef node;

	public MongoCollection2(t3.utils.tree.CollectionRef node) {
		this.node = node;
	}

	/**
	 * Each call makes a new reference, and the name is passed on unchanged.
	 */
	public CollectionRef getCollectionRef(String refName) {
		return new CollectionRef(node, refName);
	}
}
