package t3.utils.model;

import eldanex.gui.ConnectionTreeContentProvider.Node;

/**
 * A collection as the connection tree shows it.
 */
public class MongoCollection2 {

	private final Node node;

	public MongoCollection2(Node node) {
		this.node = node;
	}

	public CollectionRef getCollectionRef(String refName) {
		return new CollectionRef(node, refName);
	}
}
