package t3.utils.tree;

import java.util.UUID;

/**
 * A collection in a tree of one connection's databases: its saved connection, its database and its name.
 */
public class CollectionItem {

	/**
	 * The saved connection of a tree.
	 */
	public static final class Server {
		private final UUID connection;

		public Server(UUID connection) {
			this.connection = connection;
		}

		/**
		 * The id of the saved connection.
		 */
		public UUID getConnection() {
			return connection;
		}
	}

	/**
	 * A database of a tree.
	 */
	public static final class Database {
		private final Server server;
		private final String databaseName;

		public Database(Server server, String databaseName) {
			this.server = server;
			this.databaseName = databaseName;
		}

		public Server getServerNode() {
			return server;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		@Override
		public String toString() {
			return databaseName;
		}
	}

	private final Database database;
	private final String name;

	public CollectionItem(Database database, String name) {
		this.database = database;
		this.name = name;
	}

	public Server getServerNode() {
		return database.getServerNode();
	}

	public Database getDatabaseNode() {
		return database;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
