/*
 * Turns a connection's TLS settings into an SSLContext. The trust mode picks trust managers built
 * from a PEM CA file or a manager that accepts any chain, and an optional PEM key file gives key
 * managers from a PKCS#8 key, encrypted or not, plus the certificates in that same file. When
 * neither part applies, createContext returns null so the caller keeps the JVM defaults.
 * writeDefaultTrustedCertificates works the other way round, exporting the JVM's default trusted
 * certificates into a PEM file.
 */
package t3.utils.connman;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS context of a saved connection from its PEM files (CA file, client certificate and key file).
 */
final class TlsSupport {

	/**
	 * The body class [^-]+ cannot contain a dash, so each match stops at the first END line and
	 * several certificates in one file match separately.
	 */
	private static final Pattern PEM_CERT = Pattern.compile(
			"-----BEGIN CERTIFICATE-----[^-]+-----END CERTIFICATE-----");
	/**
	 * Group 1 is set only for an ENCRYPTED key and group 2 holds the base64 body; keys in other
	 * PEM forms, such as BEGIN RSA PRIVATE KEY, do not match.
	 */
	private static final Pattern PEM_KEY = Pattern.compile(
			"-----BEGIN (ENCRYPTED )?PRIVATE KEY-----([^-]+)-----END (ENCRYPTED )?PRIVATE KEY-----");

	private TlsSupport() {
	}

	/**
	 * @return the context for the connection's trust mode and client key; null for the JVM's default
	 */
	static SSLContext createContext(Connection2 config) throws IOException, GeneralSecurityException {
		TrustManager[] trust = null;
		switch (config.getTlsTrustMode()) {
		case FROM_FILE:
			trust = trustManagers(readCertificates(new File(config.getTlsCaFile())));
			break;
		case ALLOW_INVALID:
			trust = new TrustManager[] { new TrustAllManager() };
			break;
		default:
			// Any other mode leaves trust null, which SSLContext.init takes as the default trust
			// managers.
			break;
		}
		KeyManager[] keys = null;
		if (config.getTlsKeyFile() != null && !config.getTlsKeyFile().isEmpty()) {
			// Without a stored password the key is read with an empty one.
			String password = config.hasTlsKeyPassword() ? config.getTlsKeyPassword().decrypt() : "";
			keys = keyManagers(new File(config.getTlsKeyFile()), password.toCharArray());
		}
		if (trust == null && keys == null) {
			return null;
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// A null array in either position makes init use the platform default for that part; the
		// null SecureRandom selects the default source.
		context.init(keys, trust, null);
		return context;
	}

	/**
	 * Writes the certificates that the JVM trusts by default into a temporary PEM file.
	 *
	 * @return the path of the file
	 */
	static String writeDefaultTrustedCertificates() throws IOException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			StringBuilder pem = new StringBuilder();
			// MIME encoding wraps the base64 at 64 characters per line with newline separators,
			// the layout PEM files use.
			Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					for (X509Certificate cert : ((X509TrustManager) manager).getAcceptedIssuers()) {
						pem.append("-----BEGIN CERTIFICATE-----\n").append(encoder.encodeToString(cert.getEncoded()))
								.append("\n-----END CERTIFICATE-----\n");
					}
				}
			}
			File file = File.createTempFile("ca-", ".pem");
			// The file is removed when the JVM exits.
			file.deleteOnExit();
			Files.writeString(file.toPath(), pem);
			return file.getAbsolutePath();
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot read the trusted certificates of the system", e);
		}
	}

	private static List<Certificate> readCertificates(File file) throws IOException, GeneralSecurityException {
		try (var in = Files.newInputStream(file.toPath())) {
			return new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
		}
	}

	private static TrustManager[] trustManagers(List<Certificate> certificates) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store, which has to happen before entries can be set.
		store.load(null, null);
		for (int i = 0; i < certificates.size(); i++) {
			// Aliases ca0, ca1 and so on only need to be unique within this store.
			store.setCertificateEntry("ca" + i, certificates.get(i));
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		return factory.getTrustManagers();
	}

	private static KeyManager[] keyManagers(File file, char[] password) throws IOException, GeneralSecurityException {
		String text = Files.readString(file.toPath(), StandardCharsets.US_ASCII);
		Matcher m = PEM_KEY.matcher(text);
		if (!m.find()) {
			throw new GeneralSecurityException("No PKCS#8 private key in " + file);
		}
		byte[] der = Base64.getMimeDecoder().decode(m.group(2));
		PKCS8EncodedKeySpec spec;
		if (m.group(1) != null) {
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
			// The cipher and the secret-key factory use the PBE algorithm named in the encrypted
			// key itself, with the password deriving the decryption key.
			Cipher cipher = Cipher.getInstance(info.getAlgName());
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(info.getAlgName())
					.generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
			spec = info.getKeySpec(cipher);
		} else {
			spec = new PKCS8EncodedKeySpec(der);
		}
		PrivateKey key;
		try {
			// The PEM does not name the key's algorithm, so RSA is tried first and EC second; a
			// key that is neither makes the EC attempt throw.
			key = KeyFactory.getInstance("RSA").generatePrivate(spec);
		} catch (InvalidKeySpecException e) {
			key = KeyFactory.getInstance("EC").generatePrivate(spec);
		}
		StringBuilder certs = new StringBuilder();
		// The certificates for the key entry come from the same file as the key, in file order.
		for (Matcher c = PEM_CERT.matcher(text); c.find();) {
			certs.append(c.group()).append('\n');
		}
		Collection<? extends Certificate> chain = CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(certs.toString().getBytes(StandardCharsets.US_ASCII)));
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		// The same password protects the entry in this in-memory store and unlocks it in the
		// factory below.
		store.setKeyEntry("client", key, password, chain.toArray(new Certificate[0]));
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		return factory.getKeyManagers();
	}

	/**
	 * Every check returns without throwing, so any certificate chain is accepted; createContext
	 * uses it for the ALLOW_INVALID trust mode.
	 */
	private static final class TrustAllManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
