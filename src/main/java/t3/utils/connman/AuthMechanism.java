package t3.utils.connman;

import com.mongodb.AuthenticationMechanism;

/**
 * How a saved connection authenticates, with the driver mechanism it stands for (null: none, or negotiated by the
 * server).
 */
public enum AuthMechanism {
	/**
	 * NONE sends no credential.
	 */
	NONE("None", null),
	/**
	 * DEFAULT has no driver mechanism, so the credential leaves the SCRAM variant to the server.
	 */
	DEFAULT("Default (SCRAM)", null),
	SCRAM_SHA_1("SCRAM-SHA-1", AuthenticationMechanism.SCRAM_SHA_1),
	SCRAM_SHA_256("SCRAM-SHA-256", AuthenticationMechanism.SCRAM_SHA_256),
	X509("X.509", AuthenticationMechanism.MONGODB_X509),
	LDAP("LDAP (PLAIN)", AuthenticationMechanism.PLAIN),
	KERBEROS("Kerberos (GSSAPI)", AuthenticationMechanism.GSSAPI),
	AWS("AWS IAM", AuthenticationMechanism.MONGODB_AWS),
	/**
	 * OIDC has none: the client settings refuse it, and only the shell signs in with it.
	 */
	OIDC("OIDC", null);

	private final String name;
	private final AuthenticationMechanism driverMechanism;

	AuthMechanism(String name, AuthenticationMechanism driverMechanism) {
		this.name = name;
		this.driverMechanism = driverMechanism;
	}

	public String getName() {
		return name;
	}

	public AuthenticationMechanism getDriverMechanism() {
		return driverMechanism;
	}
}
