package t3.utils.connman.server;

/**
 * A host and port of a server (database, SSH or proxy): the driver's address, plus a copy constructor and
 * {@link #parse(String)} for the "host:port" text that {@link #toString()} gives.
 */
public class ServerAddress extends com.mongodb.ServerAddress {

	private static final long serialVersionUID = 1L;

	public ServerAddress() {
		super();
	}

	/**
	 * @param host a host name, optionally followed by ":port"
	 */
	public ServerAddress(String host) {
		// Without ":port" the driver's default port is used.
		super(host);
	}

	public ServerAddress(String host, int port) {
		super(host, port);
	}

	public ServerAddress(ServerAddress other) {
		// Copies only host and port.
		super(other.getHost(), other.getPort());
	}

	/**
	 * @param text "host" or "host:port"
	 */
	public static ServerAddress parse(String text) throws InvalidServerAddressException {
		if (text == null || text.isBlank()) {
			throw new InvalidServerAddressException("No server address given");
		}
		try {
			// Trimmed so surrounding spaces do not end up in the host name. The driver's runtime
			// exceptions, e.g. for a non-numeric port, become the checked exception.
			return new ServerAddress(text.trim());
		} catch (RuntimeException e) {
			throw new InvalidServerAddressException("Not a server address: " + text);
		}
	}
}
