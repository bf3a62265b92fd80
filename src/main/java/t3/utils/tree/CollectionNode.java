package t3.utils.tree;

/**
 * A collection in the connection tree, as tabs on it see it: its name and the qualifier shown with it.
 */
public interface CollectionNode {

	String getName();

	String getQualifier();
}
