/*
 * A mutable holder whose fields start with defaults: port 22 on localhost, password mode, empty
 * strings and empty passwords. The copy constructor gives a separate instance, so a copy can be
 * kept while the original is still edited.
 */
package t3.utils.ssh;

import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;

/**
 * The SSH tunnel settings of a connection: SSH server, user and how to authenticate.
 */
public class SshCredentialContainer {

	/**
	 * How the user authenticates with the SSH server.
	 */
	public enum AUTH_MODE {
		PASSWORD,
		PRIVATE_KEY
	}

	private ServerAddress serverDescription = new ServerAddress("localhost", 22);
	private String username = "";
	private AUTH_MODE authMode = AUTH_MODE.PASSWORD;
	private EncryptedPassword sshPassword = new EncryptedPassword();
	private String privateKeyPath = "";
	/**
	 * False by default, and while false SshTunnel adds the key without a passphrase even if a key
	 * password is stored.
	 */
	private boolean usePrivateKeyPassword;
	private EncryptedPassword privateKeyPassword = new EncryptedPassword();
	private boolean allowAuthModes = true;
	private boolean editable = true;

	public SshCredentialContainer() {
	}

	/**
	 * Addresses and passwords are rebuilt through their copy constructors rather than shared;
	 * strings, the enum and the flags are assigned as they are.
	 */
	public SshCredentialContainer(SshCredentialContainer other) {
		serverDescription = new ServerAddress(other.serverDescription);
		username = other.username;
		authMode = other.authMode;
		sshPassword = new EncryptedPassword(other.sshPassword);
		privateKeyPath = other.privateKeyPath;
		usePrivateKeyPassword = other.usePrivateKeyPassword;
		privateKeyPassword = new EncryptedPassword(other.privateKeyPassword);
		allowAuthModes = other.allowAuthModes;
		editable = other.editable;
	}

	public ServerAddress getServerDescription() {
		return serverDescription;
	}

	public void setServerDescription(ServerAddress serverDescription) {
		this.serverDescription = serverDescription;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public AUTH_MODE getAuthMode() {
		return authMode;
	}

	/**
	 * Only the mode decides which secret SshTunnel uses to connect; the other password stays
	 * stored but unused.
	 */
	public void setAuthMode(AUTH_MODE authMode) {
		this.authMode = authMode;
	}

	public EncryptedPassword getSshPassword() {
		return sshPassword;
	}

	public void setSshPassword(EncryptedPassword sshPassword) {
		this.sshPassword = sshPassword;
	}

	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
	}

	public boolean isUsePrivateKeyPassword() {
		return usePrivateKeyPassword;
	}

	public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
		this.usePrivateKeyPassword = usePrivateKeyPassword;
	}

	public EncryptedPassword getPrivateKeyPassword() {
		return privateKeyPassword;
	}

	/**
	 * Stored as given; the flag that says whether it is used is set separately.
	 */
	public void setPrivateKeyPassword(EncryptedPassword privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
	}

	public void setAllowAuthModes(boolean allowAuthModes) {
		this.allowAuthModes = allowAuthModes;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
