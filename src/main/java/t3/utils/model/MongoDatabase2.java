package t3.utils.model;

import org.eclipse.jface.viewers.ITreeContentProvider;

import eldanex.gui.ConnectionTreeContentProvider;
import eldanex.gui.ConnectionTreeContentProvider.Kind;
import eldanex.gui.ConnectionTreeContentProvider.Node;

/**
 * A database as the connection tree shows it; finds its collections among the tree's nodes.
 */
public class MongoDatabase2 {

	private final ITreeContentProvider content;
	private final Node node;

	public MongoDatabase2(ITreeContentProvider content, Node node) {
		this.content = content;
		this.node = node;
	}

	/**
	 * The collection of that name, or null when the tree has none.
	 */
	public MongoCollection2 getCollection(String name) {
		for (Object folder : content.getChildren(node)) {
			if (((Node) folder).kind == Kind.COLLECTIONS) {
				for (Object child : content.getChildren(folder)) {
					if (name.equals(((ConnectionTreeContentProvider.Node) child).name)) {
						return new MongoCollection2((Node) child);
					}
				}
			}
		}
		return null;
	}
}
