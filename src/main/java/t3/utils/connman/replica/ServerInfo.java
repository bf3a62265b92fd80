package t3.utils.connman.replica;

import java.util.Objects;

/**
 * One member of a replica set: its host and port and its last reported state. Members sort by host, then port.
 */
public class ServerInfo implements Comparable<ServerInfo> {
	private final String host;
	private final int port;
	private final ServerStatus status;

	public ServerInfo(String host, int port, ServerStatus status) {
		this.host = host;
		this.port = port;
		this.status = status;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public ServerStatus getStatus() {
		return status;
	}

	@Override
	public int compareTo(ServerInfo o) {
		// Host order is case-sensitive; port only breaks ties between equal hosts.
		int result = host.compareTo(o.host);
		return result != 0 ? result : Integer.compare(port, o.port);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerInfo)) {
			return false;
		}
		ServerInfo other = (ServerInfo) o;
		// Host and port only, matching compareTo; the status is ignored, so two reports of one
		// member are equal.
		return host.equals(other.host) && port == other.port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port);
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
