package stubs;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;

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
		MongoServer server = new MongoServer(new StandInBackend());
		server.bind("127.0.0.1", port);
		return server;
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
