package t3.eldanex.gui.credential;

import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.connman.server.ServerAddress;
import t3.utils.ssh.SshCredentialContainer;

/**
 * Allows {@link SshCredentialContainer} to be used like {@link SshProfile}.
 */
public class SshCredentialWrapper implements SshCredentialView {
	/**
	 * Actual SSH credential data.
	 */
	private SshCredentialContainer container;
	
	/**
	 * Creates a new properties wrapper around the specified {@link SshCredentialContainer}.
	 * @param container SshCredentialContainer to wrap.
	 */
	public SshCredentialWrapper(SshCredentialContainer container) {
		// The container is used as given, not copied, so writes through this wrapper change it
		// directly.
		this.container = container;
	}
	
	/**
	 * Gets the actual container for the SSH values.
	 * @return Current container.
	 */
	public SshCredentialContainer getContainer() {
		return container;
	}
	
	/**
	 * Sets the wrapped container for the values.
	 * @param containerIn Current container.
	 */
	public void setContainer(SshCredentialContainer containerIn) {
		// All later getters and setters act on the new container. Unlike SshProfile, nothing here
		// records modification times.
		container = containerIn;
	}
	
	
	
	@Override
	public ServerAddress getServerDescription() {
		return container.getServerDescription();
	}
	
	@Override
	public void setServerDescription(ServerAddress serverDescription) {
		// The value is passed straight to the container, with no copy and no timestamp.
		container.setServerDescription(serverDescription);
	}
	
	@Override
	public String getUsername() {
		return container.getUsername();
	}
	
	@Override
	public void setUsername(String username) {
		container.setUsername(username);
	}
	
	@Override
	public SshCredentialContainer.AUTH_MODE getAuthMode() {
		return container.getAuthMode();
	}
	
	@Override
	public void setAuthMode(SshCredentialContainer.AUTH_MODE authMode) {
		container.setAuthMode(authMode);
	}
	
	@Override
	public EncryptedPassword getSshPassword() {
		return container.getSshPassword();
	}
	
	@Override
	public void setSshPassword(EncryptedPassword password) {
		container.setSshPassword(password);
	}
	
	@Override
	public String getPrivateKeyPath() {
		return container.getPrivateKeyPath();
	}
	
	@Override
	public void setPrivateKeyPath(String path) {
		container.setPrivateKeyPath(path);
	}
	
	@Override
	public boolean isUsePrivateKeyPassword() {
		return container.isUsePrivateKeyPassword();
	}
	
	@Override
	public void setUsePrivateKeyPassword(boolean value) {
		container.setUsePrivateKeyPassword(value);
	}
	
	@Override
	public EncryptedPassword getPrivateKeyPassword() {
		return container.getPrivateKeyPassword();
	}
	
	@Override
	public void setPrivateKeyPassword(EncryptedPassword password) {
		container.setPrivateKeyPassword(password);
	}
}
