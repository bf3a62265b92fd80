/*
 * Declares get/set pairs for SSH connection settings, so the same code can edit an SshProfile,
 * whose setters store the value and refresh its last-modified time, or an SshCredentialWrapper,
 * whose methods forward to the wrapped container.
 */
package t3.eldanex.gui.credential;

import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.connman.server.ServerAddress;
import t3.utils.ssh.SshCredentialContainer;

/**
 * Provides property getters/setters for the properties of a SshCredentialContainer.
 */
public interface SshCredentialView {
	ServerAddress getServerDescription();
	
	void setServerDescription(ServerAddress value);
	
	String getUsername();
	
	void setUsername(String value);
	
	SshCredentialContainer.AUTH_MODE getAuthMode();
	
	void setAuthMode(SshCredentialContainer.AUTH_MODE value);
	
	EncryptedPassword getSshPassword();
	
	void setSshPassword(EncryptedPassword value);
	
	String getPrivateKeyPath();
	
	void setPrivateKeyPath(String value);
	
	boolean isUsePrivateKeyPassword();
	
	void setUsePrivateKeyPassword(boolean value);
	
	EncryptedPassword getPrivateKeyPassword();
	
	void setPrivateKeyPassword(EncryptedPassword value);
}
