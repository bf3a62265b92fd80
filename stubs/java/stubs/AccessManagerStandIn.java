package stubs;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for the Access Manager service, over plain HTTP on 127.0.0.1. It is up ({@code GET /healthCheck} answers
 * 200) but signs nobody in: its identity provider ({@code /auth/realms/admin_portal}) refuses every request with 403,
 * and the project list ({@code GET /app/v1/projects/user}) answers 401 to every token.
 * Point the program at it with the {@code accessManagerEndpoint} setting.
 * Usage: {@code AccessManagerStandIn [port]} (default 8774); tests call {@link #start(int)} with port 0.
 */
public final class AccessManagerStandIn {

	private final Server server;

	private AccessManagerStandIn(int port) {
		server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) {
				String path = Request.getPathInContext(request);
				if (path.equals("/healthCheck")) {
					return answer(response, callback, HttpStatus.OK_200, "OK");
				}
				if (path.startsWith("/auth/realms/admin_portal")) {
					return answer(response, callback, HttpStatus.FORBIDDEN_403, "{\"error\":\"access_denied\"}");
				}
				if (path.equals("/app/v1/projects/user")) {
					return answer(response, callback, HttpStatus.UNAUTHORIZED_401, "{\"error\":\"invalid_token\"}");
				}
				return answer(response, callback, HttpStatus.NOT_FOUND_404, "not found");
			}
		});
	}

	private static boolean answer(Response response, Callback callback, int status, String body) {
		response.setStatus(status);
		response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
		response.write(true, ByteBuffer.wrap(body.getBytes(StandardCharsets.UTF_8)), callback);
		return true;
	}

	public static AccessManagerStandIn start(int port) throws Exception {
		AccessManagerStandIn standIn = new AccessManagerStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		AccessManagerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8774);
		System.out.println("Access Manager stand-in at " + standIn.getUrl());
		standIn.server.join();
	}
}
