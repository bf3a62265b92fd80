package stubs;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;

/**
 * What the HTTP stand-ins share: their Jetty server on 127.0.0.1, its address, and writing an answer.
 */
abstract class HttpStandIn {

	final Server server;

	HttpStandIn(int port) {
		server = new Server(new InetSocketAddress("127.0.0.1", port));
	}

	/**
	 * The server's address, without a path.
	 */
	String address() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Says where the stand-in answers, then serves until the process ends.
	 */
	void serve(String name, String url) throws Exception {
		System.out.println(name + " stand-in at " + url);
		server.join();
	}

	static boolean answer(Response response, Callback callback, int status, String type, String body) {
		response.setStatus(status);
		response.getHeaders().put(HttpHeader.CONTENT_TYPE, type + "; charset=utf-8");
		response.write(true, ByteBuffer.wrap(body.getBytes(StandardCharsets.UTF_8)), callback);
		return true;
	}
}
