package t3.utils.tree;

/**
 * A database in the connection tree, as tabs on it see it: its name and the qualifier shown with it.
 */
public interface DatabaseNode {

	String getName();

	String getQualifier();
}
