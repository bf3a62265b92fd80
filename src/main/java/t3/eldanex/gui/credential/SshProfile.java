package t3.eldanex.gui.credential;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.connman.server.ServerAddress;
import t3.utils.connman.server.InvalidServerAddressException;
import t3.utils.ssh.SshCredentialContainer;

/**
 * Every setter calls touch(), so any change through a setter also moves lastModified to the
 * current time.
 */
public class SshProfile implements SshCredentialView {
	
	/**
	 * Type name of this credential.
	 */
	public static final String TYPE = "SshCredential";
	
	/**
	 * Version of the save format.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Name of the SSH profile.
	 */
	protected String name;
	
	/**
	 * Last update time.
	 */
	protected Instant lastModified = Instant.now();
	
	/**
	 * SSH server host/port.
	 */
	private ServerAddress serverDescription = new ServerAddress("localhost", 22);
	
	/**
	 * SSH username.
	 */
	private String username = "";
	
	/**
	 * How the authentication should be done with the SSH server.
	 */
	private SshCredentialContainer.AUTH_MODE authMode = SshCredentialContainer.AUTH_MODE.PASSWORD;
	
	/**
	 * If the authentication is password-based then the field is used to keep the password.
	 */
	private EncryptedPassword sshPassword = new EncryptedPassword();
	
	/**
	 * Path to the private key used for public key authentication.
	 */
	private String privateKeyPath = "";
	
	/**
	 * True if the private key is protected with a password.
	 */
	private boolean usePrivateKeyPassword = false;
	
	/**
	 * If support for private key passwords is enabled this is the password for the key.
	 */
	private EncryptedPassword privateKeyPassword = new EncryptedPassword();
	
	private final Tunnel tunnel = new Tunnel();
	
	
	
	public SshProfile() {
		this("");
	}
	
	public SshProfile(String name) {
		this.name = name;
	}
	
	/**
	 * Creates a copy of the specified {@link SshProfile}. The password objects are shared with the source.
	 * @param credential SshProfile to copy.
	 * @return Copy of the specified SshProfile, or null if it is null.
	 */
	public static SshProfile copy(SshProfile credential) {
		if(credential == null)
			return null;
		// The copy is built through setters, so its lastModified is the time of copying, not the
		// source's time.
		SshProfile copy = new SshProfile(credential.getName());
		// The server description is copied, so changing the copy's address leaves the source
		// unchanged.
		copy.setServerDescription(new ServerAddress(credential.getServerDescription()));
		copy.setUsername(credential.getUsername());
		copy.setAuthMode(credential.getAuthMode());
		copy.setSshPassword(credential.getSshPassword());
		copy.setPrivateKeyPath(credential.getPrivateKeyPath());
		copy.setUsePrivateKeyPassword(credential.isUsePrivateKeyPassword());
		copy.setPrivateKeyPassword(credential.getPrivateKeyPassword());
		return copy;
	}
	
	/**
	 * Creates a copy of the specified container with the properties of the specified {@link SshProfile} applied.
	 * Copies of the server description and the passwords are made.
	 * 
	 * @param currentContainer Container to copy; its settings outside of {@link SshProfile} are kept.
	 * @param credential Profile whose settings are applied.
	 * @return The new instance of the {@link SshCredentialContainer}.
	 */
	public static SshCredentialContainer applyTo(SshCredentialContainer currentContainer, SshProfile credential) {
		// The container copy is changed, never currentContainer itself, and the profile's name is
		// not carried over.
		SshCredentialContainer container = new SshCredentialContainer(currentContainer);
		container.setServerDescription(new ServerAddress(credential.getServerDescription()));
		container.setAuthMode(credential.getAuthMode());
		container.setUsername(credential.getUsername());
		container.setSshPassword(new EncryptedPassword(credential.getSshPassword()));
		container.setPrivateKeyPath(credential.getPrivateKeyPath());
		container.setUsePrivateKeyPassword(credential.isUsePrivateKeyPassword());
		container.setPrivateKeyPassword(new EncryptedPassword(credential.getPrivateKeyPassword()));
		// This is set to true every time, whatever value currentContainer had.
		container.setAllowAuthModes(true);
		
		return container;
	}
	
	/**
	 * Converts the specified {@link SshCredentialContainer} to {@link SshProfile}. Copies of the server description
	 * and the passwords are made.
	 * 
	 * @param container to be translated to {@link SshProfile}.
	 * @param name Name of the credential. It is not serialized inside the container, so it should be provided separately.
	 * @return The created profile.
	 */
	public static SshProfile fromContainer(SshCredentialContainer container, String name) {
		SshProfile credential = new SshProfile(name);
		credential.setServerDescription(new ServerAddress(container.getServerDescription()));
		credential.setUsername(container.getUsername());
		credential.setAuthMode(container.getAuthMode());
		credential.setSshPassword(new EncryptedPassword(container.getSshPassword()));
		credential.setPrivateKeyPath(container.getPrivateKeyPath());
		credential.setUsePrivateKeyPassword(container.isUsePrivateKeyPassword());
		credential.setPrivateKeyPassword(new EncryptedPassword(container.getPrivateKeyPassword()));
		
		return credential;
	}
	
	/**
	 * Converts the values from the specified {@link Map} to {@link SshProfile}.
	 * An invalid server description is replaced by a default one.
	 * 
	 * @param map Source map of values.
	 * @return Reference to the created instance.
	 */
	public static SshProfile fromMap(Map map) {
		// Fields are assigned directly rather than through setters, so the stored lastModified is
		// kept instead of being replaced by touch(). The "version" entry is not read.
		SshProfile credential = new SshProfile();
		credential.name = (String)map.get("name");
		credential.lastModified = (Instant)map.get("lastModified");
		try {
			credential.serverDescription = ServerAddress.parse((String)map.get("serverDescription"));
		} catch(InvalidServerAddressException ex) {
			// An unparsable address does not fail the load, so one bad entry cannot block the
			// whole store.
			credential.serverDescription = new ServerAddress();
		}
		credential.username = (String)map.get("username");
		// Keys that are absent from the map leave these fields null. Values of another type throw
		// ClassCastException.
		credential.authMode = (SshCredentialContainer.AUTH_MODE)map.get("authMode");
		credential.sshPassword = (EncryptedPassword)map.get("sshPassword");
		credential.privateKeyPath = (String)map.get("privateKeyPath");
		// Unboxing fails with a NullPointerException if "usePrivateKeyPassword" is missing.
		credential.usePrivateKeyPassword = (Boolean)map.get("usePrivateKeyPassword");
		credential.privateKeyPassword = (EncryptedPassword)map.get("privateKeyPassword");
		
		return credential;
	}
	
	/**
	 * Converts the values from the specified {@link SshProfile} to {@link Map}.
	 * 
	 * @param credential Source SshProfile.
	 * @return Reference to the created map.
	 */
	public static Map toMap(SshProfile credential) {
		// LinkedHashMap keeps the keys in insertion order. The address is stored as text and read
		// back with ServerAddress.parse in fromMap.
		Map map = new LinkedHashMap();
		map.put("name", credential.getName());
		map.put("lastModified", credential.getLastModified());
		// This is written for the save format, but fromMap does not read it.
		map.put("version", VERSION);
		map.put("serverDescription", credential.getServerDescription().toString());
		map.put("username", credential.getUsername());
		map.put("authMode", credential.getAuthMode());
		map.put("sshPassword", credential.getSshPassword());
		map.put("privateKeyPath", credential.getPrivateKeyPath());
		map.put("usePrivateKeyPassword", credential.isUsePrivateKeyPassword());
		map.put("privateKeyPassword", credential.getPrivateKeyPassword());
		return map;
	}
	
	/**
	 * Gets the name of this credential.
	 * @return Name of the credential.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of this credential.
	 * @param value Name of the credential.
	 */
	public void setName(String value) {
		name = value;
		touch();
	}
	
	/**
	 * Updates the last modified field.
	 */
	protected void touch() {
		lastModified = Instant.now();
	}
	
	/**
	 * Gets the last time the profile was updated.
	 * @return Last modified time.
	 */
	public Instant getLastModified() {
		return lastModified;
	}
	
	
	/**
	 * Computes the hash code for this instance.
	 * @return The computed hash code.
	 */
	@Override
	public int hashCode() {
		// The name and lastModified are left out, so renaming or touching a profile does not
		// change its hash. equals leaves them out in the same way.
		return Objects.hash(serverDescription, username, authMode,
			sshPassword, privateKeyPath, usePrivateKeyPassword, privateKeyPassword);
	}
	
	
	/**
	 * Tests for equality between this and the specified object.
	 * @param obj Object to test.
	 * @return True if equal, otherwise false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if((obj == null) || (getClass() != obj.getClass()))
			return false;
		SshProfile other = (SshProfile)obj;
		return (usePrivateKeyPassword == other.usePrivateKeyPassword) && serverDescription.equals(other.serverDescription)
				&& username.equals(other.username) && (authMode == other.authMode) && sshPassword.equals(other.sshPassword)
				&& privateKeyPath.equals(other.privateKeyPath) && privateKeyPassword.equals(other.privateKeyPassword);
	}
	
	
	
	@Override
	public ServerAddress getServerDescription() {
		return serverDescription;
	}
	
	@Override
	public void setServerDescription(ServerAddress serverDescription) {
		// Every setter below follows the same pattern: store the value, then touch().
		this.serverDescription = serverDescription;
		touch();
	}
	
	@Override
	public String getUsername() {
		return username;
	}
	
	@Override
	public void setUsername(String username) {
		this.username = username;
		touch();
	}
	
	@Override
	public SshCredentialContainer.AUTH_MODE getAuthMode() {
		return authMode;
	}
	
	@Override
	public void setAuthMode(SshCredentialContainer.AUTH_MODE authMode) {
		this.authMode = authMode;
		touch();
	}
	
	public boolean isPrivateKeyAuth() {
		return authMode == SshCredentialContainer.AUTH_MODE.PRIVATE_KEY;
	}
	
	@Override
	public EncryptedPassword getSshPassword() {
		return sshPassword;
	}
	
	@Override
	public void setSshPassword(EncryptedPassword sshPassword) {
		this.sshPassword = sshPassword;
		touch();
	}
	
	@Override
	public String getPrivateKeyPath() {
		return privateKeyPath;
	}
	
	@Override
	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
		touch();
	}
	
	@Override
	public boolean isUsePrivateKeyPassword() {
		return usePrivateKeyPassword;
	}
	
	@Override
	public void setUsePrivateKeyPassword(boolean usePrivateKeyPasswordIn) {
		this.usePrivateKeyPassword = usePrivateKeyPasswordIn;
		touch();
	}
	
	@Override
	public EncryptedPassword getPrivateKeyPassword() {
		return privateKeyPassword;
	}
	
	@Override
	public void setPrivateKeyPassword(EncryptedPassword privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
		touch();
	}
	
	public Tunnel getTunnel() {
		return tunnel;
	}
	
	/**
	 * The hosts reached through this profile's SSH tunnel.
	 */
	public static class Tunnel {
		private final List<String> hosts = new ArrayList<>();
		
		public List<String> getHosts() {
			return hosts;
		}
		
		public void addHost(String host) {
			hosts.add(host);
		}
	}
}
