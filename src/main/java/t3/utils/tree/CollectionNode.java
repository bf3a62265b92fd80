package t3.utils.tree;

/**
 * A collection in the connection tree, as tabs on it see it: its name and the qualifier shown with it.
 */
public interface CollectionNode {

	String getName();

	String getQualifier();

	boolean isHidden();

	/**
	 * The collections the server keeps for itself: system.js, system.users, system.roles, system.indexes and
	 * system.sessions.
	 */
	boolean isCodeCollection();

	boolean isUsersCollection();

	boolean isRolesCollection();

	boolean isIndexesCollection();

	boolean isSessionsCollection();

	Boolean getCapped();
}
