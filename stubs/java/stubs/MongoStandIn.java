package stubs;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;

/**
 * Stand-in for a MongoDB server, for running and testing the program on a machine without one: the in-memory
 * wire-protocol server of de.bwaldvogel:mongo-java-server, on 127.0.0.1. Its data lives only as long as the
 * process. Usage: {@code MongoStandIn [port]} (default 27017); tests call {@link #start(int)} with port 0 for a
 * free port.
 */
public final class MongoStandIn {

	private MongoStandIn() {
	}

	/**
	 * Starts a server on 127.0.0.1.
	 *
	 * @param port the port; 0 for a free one ({@code getLocalAddress()} tells which)
	 */
	public static MongoServer start(int port) {
		StandInBackend backend = new StandInBackend();
		String version = System.getProperty(VERSION_PROPERTY);
		if (version != null) {
			backend.version(reportedVersion(version));
		}
		MongoServer server = new MongoServer(backend);
		server.bind("127.0.0.1", port);
		return server;
	}

	/**
	 * The server version the stand-in reports, e.g. {@code -Dstandin.version=6.0}; the backend's own (4.0) when unset.
	 * mongosh connects only to 4.4 and later.
	 */
	public static final String VERSION_PROPERTY = "standin.version";

	private static final Map<String, Integer> WIRE_VERSIONS = Map.of("4.0", 7, "4.2", 8, "4.4", 9, "5.0", 13, "6.0", 17,
			"7.0", 21);

	private static MongoVersion reportedVersion(String version) {
		Integer wireVersion = WIRE_VERSIONS.get(version);
		if (wireVersion == null) {
			throw new IllegalArgumentException("Unknown " + VERSION_PROPERTY + " " + version + "; one of " + WIRE_VERSIONS.keySet());
		}
		List<Integer> parts = Arrays.stream((version + ".0").split("\\.")).map(Integer::valueOf).collect(Collectors.toList());
		return new MongoVersion() {
			@Override
			public List<Integer> getVersionArray() {
				return parts;
			}

			@Override
			public int getWireVersion() {
				return wireVersion;
			}
		};
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		InetSocketAddress address = server.getLocalAddress();
		System.out.println("In-memory database server listening on " + address.getHostString() + ":" + address.getPort());
		Thread.currentThread().join();
	}
}
