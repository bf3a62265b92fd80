/*
 * Holds the settings of one saved database connection, on top of the id, name, group and hosts of
 * ConnectionInfo, and turns them into MongoDB driver settings. Most fields start with a non-null
 * default, and several setters turn null text into an empty string, so callers test for empty
 * rather than null. toClientSettings reads the host, cluster, socket, TLS, credential and
 * write-concern fields in one pass and builds MongoClientSettings. It throws ConnectionException
 * when no host is set, when the TLS files cannot be read, or when the mechanism is OIDC. The SSH,
 * tool, colour and sharing settings are only held and handed out here.
 */
package t3.utils.connman;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.eclipse.swt.graphics.Color;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;

import t3.eldanex.gui.credential.SshProfile;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.proxy.ProxyType;
import t3.utils.ssh.SshCredentialContainer;

/**
 * The saved settings of a database connection: servers, authentication, TLS, driver options, proxy and SSH, tool
 * paths, colour and read-only mode. {@link #toClientSettings()} turns them into the driver's client settings.
 */
public class Connection2 extends ConnectionInfo {

	/**
	 * Which certificates a TLS connection trusts.
	 */
	public enum TlsTrustMode {
		FROM_OS, FROM_FILE, ALLOW_INVALID
	}

	/**
	 * A connection's own path of an external tool; empty for the global setting.
	 */
	public static class ToolInfo {
		private String path = "";

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			// Null is stored as an empty path, so getPath never returns null and empty stands for
			// the global setting.
			this.path = path == null ? "" : path;
		}
	}

	/**
	 * The colour that marks a connection in the tree and its tabs; none by default.
	 */
	public static class ColorSettings {
		private Integer rgb;

		public Color getColor() {
			// The colour is packed as 0xRRGGBB, and shifts bind tighter than the mask; for
			// example, 0x336699 gives red 0x33 (51), green 0x66 (102) and blue 0x99 (153). A new
			// Color is made on each call.
			return rgb == null ? null : new Color(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
		}

		public void setColor(Color color) {
			// Packs the channels back into one int; for example, (51, 102, 153) gives 51<<16 |
			// 102<<8 | 153 = 3368601 (0x336699). A null colour clears it.
			rgb = color == null ? null : color.getRed() << 16 | color.getGreen() << 8 | color.getBlue();
		}
	}

	/**
	 * Whom a connection is shared with in team mode; null when it is not shared.
	 */
	public static class Sharing {
		private List<String> sharedWith;

		public List<String> getSharedWith() {
			return sharedWith;
		}

		public void setSharedWith(List<String> sharedWith) {
			this.sharedWith = sharedWith;
		}
	}

	private boolean srv;
	private String alternativeHosts = "";
	private String replicaSetName = "";
	private ClusterConnectionMode clusterMode;
	private boolean loadBalanced;
	private boolean retryWrites = true;
	private String appName = "";
	/**
	 * Seconds, used for both the server selection timeout and the socket connect timeout in
	 * toClientSettings.
	 */
	private int connectTimeout = 10;
	private String readPrefTagSets = "";
	/**
	 * Null or blank keeps the driver's default w; a digit string is read as a node count and any
	 * other text as a tag or mode name, such as "majority".
	 */
	private String writeConcernW;
	private Long writeConcernTimeoutMs;
	private Boolean writeConcernJournal;

	private AuthMechanism authMechanism = AuthMechanism.NONE;
	private String userName = "";
	private EncryptedPassword password = new EncryptedPassword();
	/**
	 * Used by the default and SCRAM credentials; LDAP always signs in against "$external" instead.
	 */
	private String authDatabase = "admin";

	private boolean tlsEnabled;
	private TlsTrustMode tlsTrustMode = TlsTrustMode.FROM_OS;
	private String tlsCaFile = "";
	private String tlsKeyFile = "";
	private EncryptedPassword tlsKeyPassword = new EncryptedPassword();
	private boolean tlsAllowInvalidHostnames;

	private ProxyType proxyType = ProxyType.NONE;
	private String proxyHost = "";
	private int proxyPort;
	private boolean sshEnabled;
	private SshCredentialContainer sshSettings = new SshCredentialContainer();

	private boolean globalShellSettings = true;
	private boolean globalToolSettings = true;
	private ToolInfo mongoToolInfo = new ToolInfo();
	private ToolInfo mongodumpToolInfo = new ToolInfo();
	private ToolInfo mongorestoreToolInfo = new ToolInfo();

	private ColorSettings colorSettings = new ColorSettings();
	private Sharing sharing = new Sharing();
	private boolean readOnly;
	private int pageSize = 50;

	public String getDisplayName() {
		// A blank name falls back to the server list, so an unnamed connection still shows
		// something like "localhost:27017".
		return getName().isBlank() ? toShortString() : getName();
	}

	/**
	 * The name with the servers, e.g. "Local (localhost:27017)".
	 */
	public String getDescription() {
		return getDisplayName() + " (" + toShortString() + ")";
	}

	/**
	 * @return the servers, e.g. "db1:27017,db2:27017"
	 */
	public String toShortString() {
		// Joined with commas and no spaces; with no hosts the result is empty.
		return String.join(",", getHosts());
	}

	public void setServerAddress(ServerAddress address) {
		// Replaces every host with this single address.
		setHosts(List.of(address.toString()));
	}

	@Override
	public boolean isSrvConnection() {
		return srv;
	}

	public void setSrvConnection(boolean srv) {
		this.srv = srv;
	}

	public String getAlternativeHosts() {
		return alternativeHosts;
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}

	public void setReplicaSetName(String replicaSetName) {
		this.replicaSetName = replicaSetName == null ? "" : replicaSetName;
	}

	/**
	 * @return the mode set by the user; null lets the driver choose from the servers and replica set name
	 */
	public ClusterConnectionMode getClusterMode() {
		return clusterMode;
	}

	public void setClusterMode(ClusterConnectionMode clusterMode) {
		this.clusterMode = clusterMode;
	}

	/**
	 * @return the mode the client connects with
	 */
	public ClusterConnectionMode getClusterConnectionMode() {
		// The load-balanced flag overrides the user's mode. With neither set the result is null,
		// and toClientSettings then sets no mode.
		return loadBalanced ? ClusterConnectionMode.LOAD_BALANCED : clusterMode;
	}

	public boolean isLoadBalanced() {
		return loadBalanced;
	}

	public boolean isRetryWrites() {
		return retryWrites;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * @return seconds to wait for a server when connecting
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int seconds) {
		this.connectTimeout = seconds;
	}

	/**
	 * @return the read preference tag sets as shell text, e.g. "[{dc:'east'}]"; empty for none
	 */
	public String getReadPrefTagSets() {
		return readPrefTagSets;
	}

	public WriteConcern getWriteConcern() {
		// Starts from ACKNOWLEDGED and changes only the parts that are set. For example, w "2"
		// gives w:2, "majority" stays text, and a null timeout or journal keeps the driver's
		// value.
		WriteConcern concern = WriteConcern.ACKNOWLEDGED;
		if (writeConcernW != null && !writeConcernW.isBlank()) {
			concern = writeConcernW.matches("\\d+") ? concern.withW(Integer.parseInt(writeConcernW))
					: concern.withW(writeConcernW);
		}
		if (writeConcernTimeoutMs != null) {
			concern = concern.withWTimeout(writeConcernTimeoutMs, TimeUnit.MILLISECONDS);
		}
		if (writeConcernJournal != null) {
			concern = concern.withJournal(writeConcernJournal);
		}
		return concern;
	}

	public void setWriteConcern(WriteConcern concern) {
		// The inverse of getWriteConcern: getWObject is a number or a text, and both are stored as
		// text. A w of 2 is therefore saved as "2" and read back as the number 2.
		writeConcernW = concern.getWObject() == null ? null : concern.getWObject().toString();
		writeConcernTimeoutMs = concern.getWTimeout(TimeUnit.MILLISECONDS) == null ? null
				: concern.getWTimeout(TimeUnit.MILLISECONDS).longValue();
		writeConcernJournal = concern.getJournal();
	}

	public boolean isAuthenticationEnabled() {
		// Every mechanism other than NONE counts, including DEFAULT and OIDC, so toClientSettings
		// asks createCredential for one.
		return authMechanism != AuthMechanism.NONE;
	}

	public AuthMechanism getAuthMechanism() {
		return authMechanism;
	}

	public void setAuthMechanism(AuthMechanism authMechanism) {
		this.authMechanism = authMechanism;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? "" : userName;
	}

	public EncryptedPassword getPassword() {
		return password;
	}

	public void setPassword(EncryptedPassword password) {
		this.password = password;
	}

	public String getAuthDatabase() {
		return authDatabase;
	}

	public void setAuthDatabase(String authDatabase) {
		this.authDatabase = authDatabase;
	}

	public boolean isTlsEnabled() {
		return tlsEnabled;
	}

	public TlsTrustMode getTlsTrustMode() {
		return tlsTrustMode;
	}

	public String getTlsCaFile() {
		return tlsCaFile;
	}

	public String getTlsKeyFile() {
		return tlsKeyFile;
	}

	public boolean hasTlsKeyPassword() {
		// A null or empty key password both mean that the key file has no password.
		return tlsKeyPassword != null && !tlsKeyPassword.isEmpty();
	}

	public EncryptedPassword getTlsKeyPassword() {
		return tlsKeyPassword;
	}

	public boolean isTlsAllowInvalidHostnames() {
		return tlsAllowInvalidHostnames;
	}

	/**
	 * Writes the certificates the system trusts into a temporary PEM file, for tools that take a CA file.
	 *
	 * @return the path of the file
	 */
	public String extractOsCertificate() throws IOException {
		return TlsSupport.writeDefaultTrustedCertificates();
	}

	public ProxyType getProxyType() {
		return proxyType;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public Proxy getProxy() {
		// With no type or no host there is no proxy. SOCKS maps to a SOCKS proxy and any other
		// type to HTTP. The address is left unresolved, so no name lookup happens here.
		if (proxyType == ProxyType.NONE || proxyHost.isEmpty()) {
			return Proxy.NO_PROXY;
		}
		return new Proxy(proxyType == ProxyType.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
				InetSocketAddress.createUnresolved(proxyHost, proxyPort));
	}

	public boolean isSshEnabled() {
		return sshEnabled;
	}

	public void setSshEnabled(boolean sshEnabled) {
		this.sshEnabled = sshEnabled;
	}

	public SshCredentialContainer getSshSettings() {
		return sshSettings;
	}

	/**
	 * Takes the SSH server and login of a saved SSH profile.
	 */
	public void setCredential(SshProfile profile) {
		// Replaces the held SSH settings with whatever applyTo returns for the profile.
		sshSettings = SshProfile.applyTo(sshSettings, profile);
	}

	public boolean usesGlobalShellSettings() {
		return globalShellSettings;
	}

	public boolean usesGlobalToolSettings() {
		return globalToolSettings;
	}

	public ToolInfo getMongoToolInfo() {
		return mongoToolInfo;
	}

	public ToolInfo getMongodumpToolInfo() {
		return mongodumpToolInfo;
	}

	public ToolInfo getMongorestoreToolInfo() {
		return mongorestoreToolInfo;
	}

	public ColorSettings getColorSettings() {
		return colorSettings;
	}

	public Sharing getSharing() {
		return sharing;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isLockedReadOnly() {
		return readOnly;
	}

	public boolean isReadOnlyDefault() {
		return readOnly;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The driver's settings for these servers and options.
	 *
	 * @throws ConnectionException when the settings cannot be used (no server, unreadable TLS files, an
	 *                             unsupported sign-in)
	 */
	public MongoClientSettings toClientSettings() throws ConnectionException {
		// Checked first because the SRV branch below reads the first host, and the driver needs at
		// least one server.
		if (getHosts().isEmpty()) {
			throw new ConnectionException("No server is set for connection " + getDisplayName());
		}
		MongoClientSettings.Builder builder = MongoClientSettings.builder();
		builder.applyToClusterSettings(cluster -> {
			if (srv) {
				// An SRV connection uses only the first host, as the SRV name; any further hosts
				// are ignored.
				cluster.srvHost(getHosts().get(0));
			} else {
				// Each "host:port" text is parsed by the driver's ServerAddress.
				cluster.hosts(getHosts().stream().map(com.mongodb.ServerAddress::new).collect(Collectors.toList()));
			}
			// A blank name means no replica set is required.
			if (!replicaSetName.isBlank()) {
				cluster.requiredReplicaSetName(replicaSetName);
			}
			if (getClusterConnectionMode() != null) {
				cluster.mode(getClusterConnectionMode());
			}
			cluster.serverSelectionTimeout(connectTimeout, TimeUnit.SECONDS);
		});
		builder.applyToSocketSettings(socket -> {
			socket.connectTimeout(connectTimeout, TimeUnit.SECONDS);
			// Only a SOCKS proxy with a host is handed to the driver here. Other proxy types come
			// only through getProxy.
			if (proxyType == ProxyType.SOCKS && !proxyHost.isEmpty()) {
				socket.applyToProxySettings(proxy -> proxy.host(proxyHost).port(proxyPort));
			}
		});
		if (tlsEnabled) {
			SSLContext context;
			try {
				// The context is built outside the lambda, because the builder callback cannot
				// throw these checked exceptions. Both kinds are wrapped in a ConnectionException
				// that keeps the cause.
				context = TlsSupport.createContext(this);
			} catch (IOException | GeneralSecurityException e) {
				throw new ConnectionException("Cannot read the TLS files: " + e.getMessage(), e);
			}
			builder.applyToSslSettings(ssl -> {
				ssl.enabled(true).invalidHostNameAllowed(tlsAllowInvalidHostnames);
				// When createContext gives null, the driver keeps its own default SSL context.
				if (context != null) {
					ssl.context(context);
				}
			});
		}
		if (isAuthenticationEnabled()) {
			// Can throw for OIDC, which stops the whole build.
			builder.credential(createCredential());
		}
		// Always set, so at least ACKNOWLEDGED is used even when nothing was configured.
		builder.writeConcern(getWriteConcern());
		builder.retryWrites(retryWrites);
		if (!appName.isEmpty()) {
			builder.applicationName(appName);
		}
		return builder.build();
	}

	private MongoCredential createCredential() throws ConnectionException {
		// The password is decrypted on every call, even for mechanisms below that do not use it,
		// such as Kerberos and X.509 with a name.
		char[] secret = password.decrypt().toCharArray();
		switch (authMechanism) {
		case SCRAM_SHA_1:
			return MongoCredential.createScramSha1Credential(userName, authDatabase, secret);
		case SCRAM_SHA_256:
			return MongoCredential.createScramSha256Credential(userName, authDatabase, secret);
		case X509:
			// With no user name, the driver's X.509 credential without a name is used.
			return userName.isEmpty() ? MongoCredential.createMongoX509Credential()
					: MongoCredential.createMongoX509Credential(userName);
		case LDAP:
			return MongoCredential.createPlainCredential(userName, "$external", secret);
		case KERBEROS:
			return MongoCredential.createGSSAPICredential(userName);
		case AWS:
			// An empty user name or secret is passed as null, which lets the driver find AWS
			// credentials on its own.
			return MongoCredential.createAwsCredential(userName.isEmpty() ? null : userName,
					secret.length == 0 ? null : secret);
		case OIDC:
			throw new ConnectionException("OIDC sign-in is only available in the shell for connection " + getDisplayName());
		default:
			// Reached by DEFAULT; the driver's generic credential leaves the SCRAM variant to
			// negotiation with the server.
			return MongoCredential.createCredential(userName, authDatabase, secret);
		}
	}
}
