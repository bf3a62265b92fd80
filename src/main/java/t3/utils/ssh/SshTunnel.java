package t3.utils.ssh;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import t3.utils.connman.Connection2;

/**
 * An SSH session to the SSH server of a connection's settings, shared by everything that uses the same settings
 * (driver connections, shells). Each user acquires it with an owner object and releases it with the same object;
 * the session and its local proxy close when the last owner releases it.
 */
public final class SshTunnel {

	private static final int CONNECT_TIMEOUT_MS = 20_000;
	/**
	 * Guarded by synchronizing on this map; every tunnel's session, proxy and owners use this same
	 * lock.
	 */
	private static final Map<String, SshTunnel> TUNNELS = new HashMap<>();

	private final String key;
	private final SshCredentialContainer settings;
	private final Set<Object> owners = new HashSet<>();
	private Session session;
	private ProxyTunnel proxy;

	private SshTunnel(String key, SshCredentialContainer settings) {
		this.key = key;
		// Kept as a copy, so later edits to the connection's settings never change this tunnel.
		this.settings = new SshCredentialContainer(settings);
	}

	public static SshTunnel open(Connection2 connection) {
		return open(connection.getSshSettings());
	}

	static SshTunnel open(SshCredentialContainer settings) {
		// The secrets count too (as a digest), so settings with other credentials never share an authenticated session.
		String key = settings.getUsername() + "@" + settings.getServerDescription() + "|" + settings.getAuthMode() + "|"
				+ settings.getPrivateKeyPath() + "|" + DigestUtils.sha256Hex(settings.getSshPassword().decrypt() + "|"
						+ settings.isUsePrivateKeyPassword() + "|" + settings.getPrivateKeyPassword().decrypt());
		synchronized (TUNNELS) {
			// The same key yields the same tunnel. A closed tunnel has been removed, so the next
			// open makes a fresh one.
			return TUNNELS.computeIfAbsent(key, k -> new SshTunnel(k, settings));
		}
	}

	/**
	 * Connects on first use and returns the local proxy that reaches hosts through the SSH server.
	 */
	public ProxyTunnel acquire(Object owner) throws ShellException {
		synchronized (TUNNELS) {
			// Also reconnects a dropped session, keeping the owners it already has.
			if (session == null || !session.isConnected()) {
				connect();
			}
			// Added only after a successful connect. A set, so acquiring twice with one owner
			// counts once and one release frees it.
			owners.add(owner);
			return proxy;
		}
	}

	public void release(Object owner) {
		synchronized (TUNNELS) {
			owners.remove(owner);
			// Closes when the last owner leaves, and also when an unknown owner is released while
			// none are held.
			if (owners.isEmpty()) {
				close();
			}
		}
	}

	int getOwnerCount() {
		synchronized (TUNNELS) {
			return owners.size();
		}
	}

	private void connect() throws ShellException {
		try {
			JSch jsch = new JSch();
			if (settings.getAuthMode() == SshCredentialContainer.AUTH_MODE.PRIVATE_KEY) {
				// An unused or empty key password loads the key without a passphrase.
				String passphrase = settings.isUsePrivateKeyPassword() ? settings.getPrivateKeyPassword().decrypt() : null;
				jsch.addIdentity(settings.getPrivateKeyPath(), StringUtils.isEmpty(passphrase) ? null : passphrase);
			}
			session = jsch.getSession(settings.getUsername(), settings.getServerDescription().getHost(),
					settings.getServerDescription().getPort());
			if (settings.getAuthMode() == SshCredentialContainer.AUTH_MODE.PASSWORD) {
				session.setPassword(settings.getSshPassword().decrypt());
			}
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(CONNECT_TIMEOUT_MS);
			proxy = new ProxyTunnel(session, CONNECT_TIMEOUT_MS);
			Logger.info("SSH tunnel to {} open, local proxy port {}", settings.getServerDescription(), proxy.getLocalPort());
		} catch (JSchException | java.io.IOException e) {
			if (session != null) {
				session.disconnect();
			}
			session = null;
			throw new ShellException("Cannot open the SSH tunnel to " + settings.getServerDescription() + ": " + e.getMessage(), e);
		}
	}

	private void close() {
		if (proxy != null) {
			proxy.close();
			proxy = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
			Logger.info("SSH tunnel to {} closed", settings.getServerDescription());
		}
		// Runs under the TUNNELS lock held by release.
		TUNNELS.remove(key);
	}
}
