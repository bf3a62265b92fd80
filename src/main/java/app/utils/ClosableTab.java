package app.utils;

import t3.utils.connman.ServerConnection;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * A tab on a namespace that follows renames and refreshes of its namespace, shows it in the navigator and
 * can be closed.
 */
public interface ClosableTab {

	void updateTabTitle(String namespaceDescription);

	void close(PasteState state);

	void revealInNavigator();

	void onCollectionRenamed(ServerConnection connection, DatabaseNode databaseNode, CollectionNode collectionNode,
			String name);

	/**
	 * The database and collection name the namespace that was refreshed on that connection.
	 */
	void onNamespaceRefreshed(ServerConnection connection, String database, String collection);
}
