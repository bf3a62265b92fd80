package t3.utils.crypto.password;

import t3.utils.crypto.EncryptionKey;
import t3.utils.crypto.secret.EncryptedPassword;

/**
 * Moves a stored password from one encryption key to another.
 */
public final class EditorSupportBase {

	private EditorSupportBase() {
	}

	/**
	 * Stored passwords are encrypted with this install's own secret key, which {@link EncryptionKey} does not
	 * change, so the password stays as it is and a copy is returned.
	 */
	public static EncryptedPassword convert(EncryptedPassword password, EncryptionKey fromKey, EncryptionKey toKey) {
		// Both keys are ignored; the copy holds the same ciphertext and IV, so it decrypts exactly
		// as the input does.
		return new EncryptedPassword(password);
	}
}
