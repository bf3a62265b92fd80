/*
 * Opens a MongoDB client from saved Connection2 settings, optionally through the local proxy of an
 * SSH tunnel, and keeps what the server said at connect time: its buildInfo, its parsed version
 * and its connectionStatus with privileges. The rights checks read only that stored
 * connectionStatus, while the replica-set and sharding checks and the database and collection
 * lists ask the server on each call. Per-connection annotations and colours live in files in the
 * config directory named by the connection id, and a StatsCache tied to this object fetches
 * statistics through it. close shuts the client, releases the tunnel and tells the listeners,
 * once; many getters are plain aliases that return the same config, build info or colours.
 */
package t3.utils.connman;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.bson.UuidRepresentation;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.MongoSecurityException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import eldanex.gui.ObjectType;
import t3.utils.auth.roles.Role;
import t3.utils.connman.version.ServerVersion;
import t3.utils.settings.AppSettings;
import t3.utils.ssh.ProxyTunnel;
import t3.utils.ssh.ShellException;
import t3.utils.ssh.SshTunnel;

/**
 * An open connection to a database server, made from saved settings ({@link Connection2}): the driver's client,
 * the server's version and the signed-in user's rights, the statistics of its databases and collections, and what
 * the user keeps per connection (aliases and notes, colours).
 */
public class ServerConnection implements Connection {

	/**
	 * What the server's buildInfo command reports.
	 */
	public static class BuildInfo {
		private final Document document;

		BuildInfo(Document document) {
			this.document = document;
		}

		public String getVersion() {
			return document.getString("version");
		}

		public Document getDocument() {
			return document;
		}
	}

	private final Connection2 config;
	private final MongoClient client;
	private final SshTunnel tunnel;
	/**
	 * The same object is passed to the tunnel's acquire and release, identifying this connection
	 * as a holder of the tunnel.
	 */
	private final Object tunnelOwner;
	private final BuildInfo buildInfo;
	private final ServerVersion serverVersion;
	private final Document connectionStatus;
	private final ConnectionAnnotations annotations;
	private final ConnectionColors colors;
	private final StatsCache statsCache = new StatsCache(this);
	/**
	 * Collection UUIDs found so far, keyed "database.collection"; only ids that were actually
	 * found are stored.
	 */
	private final Map<String, UUID> collectionUids = new ConcurrentHashMap<>();
	/**
	 * Set to false once, by close; getSession and isConnected read it.
	 */
	private volatile boolean connected = true;
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

	private ServerConnection(Connection2 config, MongoClient client, Document buildInfo, Document connectionStatus,
			SshTunnel tunnel, Object tunnelOwner) {
		this.config = config;
		this.client = client;
		this.tunnel = tunnel;
		this.tunnelOwner = tunnelOwner;
		this.buildInfo = new BuildInfo(buildInfo);
		ServerVersion version = ServerVersion.parse(this.buildInfo.getVersion());
		// An unparseable or missing version string becomes 0.0, so version checks compare against
		// that instead of meeting null.
		this.serverVersion = version != null ? version : ServerVersion.of(0, 0);
		this.connectionStatus = connectionStatus;
		File dir = new File(AppSettings.getConfigDir(), "connections");
		// Both files are named after the connection id, so each saved connection keeps its own
		// aliases, notes and colours, e.g. "<id>.annotations.json" in the connections directory.
		this.annotations = new ConnectionAnnotations(new File(dir, config.getId() + ".annotations.json"));
		this.colors = new ConnectionColors(new File(dir, config.getId() + ".colors.json"), config);
	}

	/**
	 * Connects to the servers of the saved settings and reads what they are.
	 *
	 * @throws ConnectionException when no server answers, the sign-in fails or the settings cannot be used
	 */
	public static ServerConnection open(Connection2 config) throws ConnectionException {
		// STANDARD makes the driver decode BSON UUIDs as java.util.UUID, which getCollectionUid
		// depends on when it checks the uuid field with instanceof.
		MongoClientSettings.Builder settings = MongoClientSettings.builder(config.toClientSettings())
				.uuidRepresentation(UuidRepresentation.STANDARD);
		// With SSH on, the driver reaches the servers through the local proxy of the connection's SSH tunnel.
		SshTunnel tunnel = config.isSshEnabled() ? SshTunnel.open(config) : null;
		// Identifies this connection to the tunnel in acquire and release.
		Object tunnelOwner = new Object();
		if (tunnel != null) {
			ProxyTunnel proxy;
			try {
				proxy = tunnel.acquire(tunnelOwner);
			} catch (ShellException e) {
				throw new ConnectionException(e.getMessage(), e);
			}
			// Points the driver's SOCKS proxy settings at the tunnel's local port on the loopback
			// address.
			settings.applyToSocketSettings(socket -> socket.applyToProxySettings(
					p -> p.host("127.0.0.1").port(proxy.getLocalPort())));
		}
		MongoClient client = MongoClients.create(settings.build());
		try {
			MongoDatabase admin = client.getDatabase("admin");
			// buildInfo is the first round trip, so an unreachable server or a failed sign-in
			// surfaces here and lands in one of the catches below.
			Document buildInfo = admin.runCommand(new Document("buildInfo", 1));
			Document status;
			try {
				// showPrivileges adds authenticatedUserPrivileges, which hasAction reads; if the
				// command fails, the empty document leaves no signed-in user, so every action then
				// counts as allowed.
				status = admin.runCommand(new Document("connectionStatus", 1).append("showPrivileges", true));
			} catch (MongoException e) {
				Logger.debug(e, "connectionStatus failed on {}", config.toShortString());
				status = new Document();
			}
			Logger.info("Connected to {} ({}), server version {}", config.getDisplayName(), config.toShortString(),
					buildInfo.getString("version"));
			return new ServerConnection(config, client, buildInfo, status, tunnel, tunnelOwner);
		} catch (MongoTimeoutException e) {
			close(client, tunnel, tunnelOwner);
			throw new ConnectionException("No server answered at " + config.toShortString() + " within "
					+ config.getConnectTimeout() + " s", e);
		} catch (MongoSecurityException e) {
			close(client, tunnel, tunnelOwner);
			throw new ConnectionException("Sign-in to " + config.toShortString() + " failed: " + e.getMessage(), e);
		} catch (MongoException e) {
			close(client, tunnel, tunnelOwner);
			throw new ConnectionException("Cannot connect to " + config.toShortString() + ": " + e.getMessage(), e);
		}
	}

	private static void close(MongoClient client, SshTunnel tunnel, Object tunnelOwner) {
		client.close();
		if (tunnel != null) {
			tunnel.release(tunnelOwner);
		}
	}

	public UUID getId() {
		return config.getId();
	}

	public UUID getConnectionId() {
		return config.getId();
	}

	public String getKey() {
		return config.getIdString();
	}

	public String getName() {
		return config.getName();
	}

	public String getDisplayName() {
		return config.getDisplayName();
	}

	/**
	 * The start of the paths of this connection's nodes in the navigator tree ("name/database.collection").
	 */
	public String getPath() {
		return config.getName();
	}

	/**
	 * @return the servers, e.g. "db1:27017,db2:27017"
	 */
	public String getAddress() {
		return config.toShortString();
	}

	@Override
	public Connection2 getConfig() {
		return config;
	}

	public Connection2 getSettings() {
		return config;
	}

	public Connection2 getConnection() {
		return config;
	}

	public Connection2 getInfo() {
		return config;
	}

	public Connection2 getServer() {
		return config;
	}

	public Connection2 getConnectionInfo() {
		return config;
	}

	public Connection2 getConnectionSettings() {
		return config;
	}

	public MongoClient getClient() {
		return client;
	}

	/**
	 * The client of an open connection, null once it is closed.
	 */
	public MongoClient getSession() {
		return connected ? client : null;
	}

	public MongoDatabase getDatabase(String name) {
		return client.getDatabase(name);
	}

	public List<String> getDatabaseNames() {
		return client.listDatabaseNames().into(new ArrayList<>());
	}

	public List<String> getCollectionNames(String database) {
		return client.getDatabase(database).listCollectionNames().into(new ArrayList<>());
	}

	/**
	 * @return the id the server gave the collection, or null (older servers, unknown collection)
	 */
	public UUID getCollectionUid(String database, String collection) {
		// Example: database "shop" and collection "orders" give the key "shop.orders".
		String key = database + "." + collection;
		UUID uid = collectionUids.get(key);
		// A miss asks listCollections for just this collection and reads info.uuid; when no UUID
		// comes back (older server, unknown collection) nothing is cached, so the next call asks
		// the server again.
		if (uid == null) {
			Document info = client.getDatabase(database).listCollections().filter(new Document("name", collection))
					.first();
			Object value = info == null ? null : info.get("info", new Document()).get("uuid");
			if (value instanceof UUID) {
				uid = (UUID) value;
				collectionUids.put(key, uid);
			}
		}
		return uid;
	}

	public BuildInfo getBuildInfo() {
		return buildInfo;
	}

	public BuildInfo getServerInfo() {
		return buildInfo;
	}

	public BuildInfo getServerDetails() {
		return buildInfo;
	}

	/**
	 * @param sorted whether the names come in alphabetical order
	 */
	public List<String> getCollectionNames(String database, boolean sorted) {
		List<String> names = getCollectionNames(database);
		if (sorted) {
			// Case-insensitive, so "alpha", "Beta", "gamma" keep that order instead of "Beta"
			// coming first.
			names.sort(String.CASE_INSENSITIVE_ORDER);
		}
		return names;
	}

	public boolean isReplicaSet() {
		// Each call runs the hello command on the server; a setName field appears only when the
		// server is a replica-set member.
		return hello().containsKey("setName");
	}

	public boolean isSharded() {
		// A mongos router answers hello with msg "isdbgrid".
		return "isdbgrid".equals(hello().getString("msg"));
	}

	private Document hello() {
		return client.getDatabase("admin").runCommand(new Document("hello", 1));
	}

	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public boolean isVersionAtLeast(ServerVersion version) {
		return serverVersion.isAtLeast(version);
	}

	public boolean isAtLeast(ServerVersion version) {
		return isVersionAtLeast(version);
	}

	public boolean supports(ServerVersion version) {
		return serverVersion.isCompatibleWith(version);
	}

	public boolean supportsVersion(ServerVersion version) {
		return supports(version);
	}

	/**
	 * The signed-in user, with a sub-role for each of the user's roles; null when nobody is signed in (the server
	 * checks no rights).
	 */
	public Role getRole() {
		// Only the first authenticated user becomes the role; every entry of
		// authenticatedUserRoles becomes one of its sub-roles.
		List<Document> users = authInfo().getList("authenticatedUsers", Document.class, List.of());
		if (users.isEmpty()) {
			return null;
		}
		Role role = new Role(users.get(0).getString("user"), users.get(0).getString("db"));
		List<Role> subRoles = new ArrayList<>();
		for (Document r : authInfo().getList("authenticatedUserRoles", Document.class, List.of())) {
			subRoles.add(new Role(r.getString("role"), r.getString("db")));
		}
		role.addSubRoles(subRoles);
		return role;
	}

	/**
	 * The arguments come collection first, database second, and are swapped when passed to
	 * hasAction.
	 */
	public Boolean canRead(String collection, String database) {
		return hasAction(database, collection, "find");
	}

	public Boolean canWrite(String collection, String database) {
		// Writing needs all three of insert, update and remove on the collection; any one missing
		// gives false.
		return hasAction(database, collection, "insert") && hasAction(database, collection, "update")
				&& hasAction(database, collection, "remove");
	}

	private Document authInfo() {
		// A missing authInfo gives an empty document, which every rights check treats as nobody
		// signed in.
		return connectionStatus.get("authInfo", new Document());
	}

	private boolean hasAction(String database, String collection, String action) {
		// With nobody signed in the server checks no rights, so every action is reported as
		// allowed.
		if (authInfo().getList("authenticatedUsers", Document.class, List.of()).isEmpty()) {
			return true;
		}
		for (Document privilege : authInfo().getList("authenticatedUserPrivileges", Document.class, List.of())) {
			Document resource = privilege.get("resource", new Document());
			// A privilege applies when it is on anyResource, or when both its db and collection
			// match, e.g. {db: "shop", collection: ""} covers every collection of shop.
			boolean matches = resource.getBoolean("anyResource", false)
					|| (matchesName(resource.getString("db"), database)
							&& matchesName(resource.getString("collection"), collection));
			if (matches && privilege.getList("actions", String.class, List.of()).contains(action)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesName(String granted, String name) {
		// A null granted name never matches; an empty one matches any name.
		return granted != null && (granted.isEmpty() || granted.equals(name));
	}

	public StatsCache getStatsCache() {
		return statsCache;
	}

	public ConnectionAnnotations getAnnotations() {
		return annotations;
	}

	public ConnectionColors getColors() {
		return colors;
	}

	public ConnectionColors getPalette() {
		return colors;
	}

	public ConnectionColors getPreferences() {
		return colors;
	}

	public boolean isConnected() {
		return connected;
	}

	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void close() {
		// The flag makes close take effect only once: a second call neither closes again nor
		// notifies the listeners.
		if (connected) {
			connected = false;
			close(client, tunnel, tunnelOwner);
			Logger.info("Disconnected from {}", config.getDisplayName());
			// Iterates over a copy, so listeners may remove themselves while being notified.
			for (ConnectionListener listener : new ArrayList<>(listeners)) {
				listener.connectionChanged(this);
			}
		}
	}

	/**
	 * A database's name for titles and lists: its alias with the name after it, or the name.
	 */
	public static StyledString formatDatabase(ServerConnection connection, String database) {
		// A null connection or database skips the alias lookup and shows the plain name.
		String alias = connection == null || database == null ? null : connection.getAnnotations().getAlias(database);
		return named(alias, database);
	}

	/**
	 * A collection's name for titles and lists: its alias with the name after it, or the name.
	 */
	public static StyledString formatCollection(ServerConnection connection, String database, String collection) {
		String alias = null;
		if (connection != null && database != null && collection != null) {
			// The alias lookup takes the collection's UUID, which getCollectionUid may fetch from
			// the server on first use.
			alias = connection.getAnnotations().getAlias(connection.getCollectionUid(database, collection), database,
					collection);
		}
		return named(alias, collection);
	}

	public static StyledString describeDatabase(ServerConnection connection, String database) {
		return formatDatabase(connection, database);
	}

	/**
	 * A collection's or bucket's name for a tab title, as {@link #formatCollection} gives it.
	 */
	public static StyledString describeObject(ServerConnection connection, String database, String name, ObjectType type) {
		// The type is not used: collections and buckets get the same label.
		return formatCollection(connection, database, name);
	}

	public static StyledString describeCollection(ServerConnection connection, String database, String name, ObjectType type) {
		return describeObject(connection, database, name, type);
	}

	public static StyledString databaseLabel(ServerConnection connection, String database) {
		return formatDatabase(connection, database);
	}

	/**
	 * "database.collection", each part as {@link #formatDatabase} and {@link #formatCollection} give it.
	 */
	public static StyledString collectionLabel(ServerConnection connection, String database, String collection) {
		// Example: with alias "Shop" for database "shop" and none for "orders", the label reads
		// "Shop (shop).orders".
		StyledString label = formatDatabase(connection, database);
		label.append(".");
		label.append(formatCollection(connection, database, collection));
		return label;
	}

	/**
	 * A blank alias counts as none, and a null name shows as empty text. Example: alias "Orders"
	 * with name "ord_v2" gives "Orders" followed by " (ord_v2)" in the qualifier style.
	 */
	private static StyledString named(String alias, String name) {
		if (alias == null || alias.isBlank()) {
			return new StyledString(name == null ? "" : name);
		}
		StyledString text = new StyledString(alias);
		text.append(" (" + name + ")", StyledString.QUALIFIER_STYLER);
		return text;
	}

	@Override
	public String toString() {
		return config.getDisplayName() + " (" + config.toShortString() + ")";
	}
}
