/*
 * Encrypts and decrypts short secrets with AES-GCM, using a 256-bit key that key() reads from, or
 * first generates into, a file in the config directory, caching it per file path. Each call to of
 * draws a fresh random 12-byte IV and stores it with the ciphertext, and decrypt needs both plus
 * the same key file. An empty ciphertext stands for no secret and skips the cipher in both
 * directions. The constructors and getters clone the arrays, so callers never share them with an
 * instance.
 */
package t3.utils.crypto.secret;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import t3.utils.settings.AppSettings;

/**
 * A stored secret (password, passphrase), kept AES-GCM encrypted with a key that is made on this install and kept
 * in the user's config directory.
 */
public class EncryptedPassword {

	private static final String KEY_FILE = "secret.key";
	/**
	 * Caches the key for each key-file path, so a different config directory gets its own key;
	 * access is guarded because key() is synchronized.
	 */
	private static final Map<File, SecretKey> KEYS = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Arrays are never null: the constructors turn null into empty arrays, and an empty ciphertext
	 * marks an empty secret.
	 */
	private byte[] encryptedPassword = new byte[0];
	private byte[] iv = new byte[0];

	public EncryptedPassword() {
	}

	public EncryptedPassword(EncryptedPassword other) {
		this(other.encryptedPassword, other.iv);
	}

	public EncryptedPassword(byte[] encryptedPassword, byte[] iv) {
		this.encryptedPassword = encryptedPassword == null ? new byte[0] : encryptedPassword.clone();
		this.iv = iv == null ? new byte[0] : iv.clone();
	}

	/**
	 * Encrypts a plain text secret; an empty or null text gives an empty secret.
	 */
	public static EncryptedPassword of(String plain) {
		if (plain == null || plain.isEmpty()) {
			return new EncryptedPassword();
		}
		try {
			// A 12-byte IV is the length GCM is designed around; the 128 is the authentication tag
			// length in bits, which doFinal appends to the ciphertext.
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			return new EncryptedPassword(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), iv);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("Cannot encrypt secret", e);
		}
	}

	/**
	 * @return the plain text; empty for an empty secret
	 */
	public String decrypt() {
		if (isEmpty()) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// If the key differs from the one used for encryption, or the stored bytes were
			// altered, the tag check in doFinal fails with a GeneralSecurityException, which is
			// rethrown as IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			return new String(cipher.doFinal(encryptedPassword), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("Cannot decrypt secret (was it saved on another install?)", e);
		}
	}

	public boolean isEmpty() {
		return encryptedPassword.length == 0;
	}

	public byte[] getEncryptedPassword() {
		return encryptedPassword.clone();
	}

	public byte[] getIv() {
		return iv.clone();
	}

	/**
	 * On the first use for a path, the key is decoded from the file's trimmed Base64 text, or
	 * generated and written as Base64 after its directory is created; later calls return the
	 * cached key.
	 */
	private static synchronized SecretKey key() throws IOException, GeneralSecurityException {
		File file = new File(AppSettings.getConfigDir(), KEY_FILE);
		SecretKey key = KEYS.get(file);
		if (key == null) {
			if (file.isFile()) {
				key = new SecretKeySpec(Base64.getDecoder().decode(Files.readString(file.toPath()).trim()), "AES");
			} else {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				key = generator.generateKey();
				Files.createDirectories(file.getParentFile().toPath());
				Files.writeString(file.toPath(), Base64.getEncoder().encodeToString(key.getEncoded()));
				try {
					// Limits the key file to its owner where the file system supports POSIX
					// permissions.
					Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
				} catch (UnsupportedOperationException e) {
					// not a POSIX file system: the file keeps the default permissions
				}
			}
			KEYS.put(file, key);
		}
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EncryptedPassword)) {
			return false;
		}
		EncryptedPassword other = (EncryptedPassword) obj;
		// Two encryptions of the same plain text are not equal here, because each one uses its own
		// random IV.
		return Arrays.equals(encryptedPassword, other.encryptedPassword) && Arrays.equals(iv, other.iv);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(encryptedPassword) + Arrays.hashCode(iv);
	}
}
