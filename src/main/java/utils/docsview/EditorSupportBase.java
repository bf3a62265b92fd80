package utils.docsview;

import t3.utils.connman.ServerConnection;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * Remembers, per connection, collection and field path, which collection the ObjectIds of a field refer to, so that
 * following a reference offers the last choice again.
 */
public class EditorSupportBase {

	private static final String SECTION = "references";

	/**
	 * The saved target of the field; where none is saved, the field's own database and no collection.
	 */
	public DocumentIdentity getReference(ServerConnection connection, String database, String collection, String path) {
		PropertyStore store = store();
		String key = key(connection, database, collection, path);
		// The database defaults to the field's own database and the collection to an empty name,
		// which means no collection is saved.
		return new DocumentIdentity(store.getString(key + ".database", database), store.getString(key + ".collection", ""));
	}

	public void saveReference(ServerConnection connection, String database, String collection, String path,
			String targetDatabase, String targetCollection) {
		PropertyStore store = store();
		String key = key(connection, database, collection, path);
		store.setString(key + ".database", targetDatabase);
		store.setString(key + ".collection", targetCollection);
		// Written out right after both keys are set.
		store.save();
	}

	private static PropertyStore store() {
		return AppSettings.getInstance().getStore().getSection(SECTION);
	}

	private static String key(ServerConnection connection, String database, String collection, String path) {
		// For example, connection id c1, database db, collection col and path a.b give the key
		// c1.db.col.a.b.
		return connection.getId() + "." + database + "." + collection + "." + path;
	}
}
