/*
 * Holds the proxy mode and optional basic-auth credentials, and maps the mode to a ProxySelector
 * or a Proxy. toMap and fromMap convert it to and from a plain Map for storage, with the encrypted
 * password's bytes and IV stored as Base64 strings. convertPasswords swaps the stored password for
 * one converted between two EncryptionKeys by EditorSupportBase. Equality and hash code consider
 * only the mode.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.EncryptionKey;
import t3.utils.crypto.password.EditorSupportBase;
import t3.utils.crypto.secret.EncryptedPassword;

/**
 * This class holds proxy settings.
 */
public class ProxySettings {

	/**
	 * A freshly constructed instance uses NO_PROXY, an empty username and a new EncryptedPassword.
	 */
	private ProxyMode mode = ProxyMode.NO_PROXY;
	private String basicAuthUsername = "";
	private EncryptedPassword basicAuthPassword = new EncryptedPassword();

	public ProxySettings() {
		super();
	}

	public ProxySettings(ProxyMode mode) {
		super();
		this.mode = mode;
	}

	/** Which method should be used to select a proxy */
	public ProxyMode getMode() {
		return mode;
	}

	/** Sets which method should be used to select a proxy */
	public void setMode(ProxyMode mode) {
		this.mode = mode;
	}

	/** 
	 * Returns the Basic Authentication username used for the proxy.
	 * May be empty.
	 */public String getBasicAuthUsername() {
		return basicAuthUsername;
	}

	/** 
	 * Sets the Basic Authentication username used for the proxy.
	 */public void setBasicAuthUsername(String basicAuthUsername) {
		this.basicAuthUsername = basicAuthUsername;
	}

	/**
	 * Returns the Basic Authentication password used for the proxy.
	 */public EncryptedPassword getBasicAuthPassword() {
		return basicAuthPassword;
	}

	public void setBasicAuthPassword(EncryptedPassword basicAuthPassword) {
		this.basicAuthPassword = basicAuthPassword;
	}

	/** Returns a proxy selector corresponding to the selected mode */
	public ProxySelector getProxySelector() {
		// NO_PROXY maps to a selector from ProxySelector.of(null), which always answers with a
		// direct connection. SYSTEM and any other constant return null, so no selector is imposed;
		// the default case also logs a warning.
		switch (mode) {
		case NO_PROXY:
			return ProxySelector.of(null);
		case SYSTEM:
			return null;
		default:
			Logger.warn("Unimplemented proxy selection method");
			return null;
		}
	}

	/** Returns a proxy corresponding to the selected mode */
	public Proxy getProxy() {
		// Mirrors getProxySelector: NO_PROXY gives Proxy.NO_PROXY, while SYSTEM and any other
		// constant give null and leave the proxy to be resolved elsewhere.
		switch (mode) {
		case NO_PROXY:
			return Proxy.NO_PROXY;
		case SYSTEM:
			return null;
		default:
			Logger.warn("Unimplemented proxy selection method");
			return null;
		}
	}

	/**
	 * "selectionMethod" holds the mode's enum name, and the password becomes a nested map of two
	 * Base64 strings. The result therefore contains only strings and maps and can be read back
	 * with fromMap.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("selectionMethod", mode.name());
		map.put("basicAuthUsername", basicAuthUsername);
		map.put("basicAuthPassword", encodePassword(basicAuthPassword));
		return map;
	}

	/**
	 * "selectionMethod" is required: if it is missing, valueOf receives null and throws
	 * NullPointerException, and an unknown name throws IllegalArgumentException. Username and
	 * password are optional and keep their defaults when absent. For example, a map holding only
	 * "SYSTEM" yields SYSTEM mode with an empty username.
	 */
	public static ProxySettings fromMap(Map map) {
		ProxySettings settings = new ProxySettings();
		settings.setMode(ProxyMode.valueOf((String)map.get("selectionMethod")));

		if (map.containsKey("basicAuthUsername")) {
			settings.basicAuthUsername = (String)map.get("basicAuthUsername");
		}

		if (map.containsKey("basicAuthPassword")) {
			settings.basicAuthPassword = decodePassword((Map)map.get("basicAuthPassword"));
		}

		return settings;
	}

	private static Map encodePassword(EncryptedPassword password) {
		Map map = new HashMap();
		map.put("encryptedPassword", toBase64(password.getEncryptedPassword()));
		map.put("iv", toBase64(password.getIv()));
		return map;
	}

	/**
	 * Expects the nested map written by encodePassword; a missing entry reaches the Base64 decoder
	 * as null and throws.
	 */
	private static EncryptedPassword decodePassword(Map map) {
		byte[] encryptedPassword = fromBase64((String)map.get("encryptedPassword"));
		byte[] iv = fromBase64((String)map.get("iv"));
		return new EncryptedPassword(encryptedPassword, iv);
	}

	/**
	 * Replaces the password object with the one EditorSupportBase returns for the two keys; mode
	 * and username are unchanged.
	 */
	public void convertPasswords(EncryptionKey fromKey, EncryptionKey toKey) {
		this.basicAuthPassword = EditorSupportBase.convert(
				this.basicAuthPassword, 
				fromKey, 
				toKey);
	}

	private static String toBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static byte[] fromBase64(String base64) {
		return Base64.getDecoder().decode(base64);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ProxySettings that = (ProxySettings) o;

		// Only mode is compared, so settings with the same mode but different usernames or
		// passwords are equal; hashCode uses the same single field to stay consistent with equals.
		return new EqualsBuilder().append(mode, that.mode).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(mode).toHashCode();
	}
}
