package stubs;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for the Access Manager service, over plain HTTP on 127.0.0.1. It is up ({@code GET /healthCheck} answers
 * 200) but signs nobody in: its identity provider ({@code /auth/realms/admin_portal}) refuses every request with 403,
 * and the project list ({@code GET /app/v1/projects/user}) answers 401 to every token.
 * Point the program at it with the {@code accessManagerEndpoint} setting.
 * Usage: {@code AccessManagerStandIn [port]} (default 8774); tests call {@link #start(int)} with port 0.
 */
public final class AccessManagerStandIn extends HttpStandIn {

	private AccessManagerStandIn(int port) {
		super(port);
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) {
				String path = Request.getPathInContext(request);
				if (path.equals("/healthCheck")) {
					return answer(response, callback, HttpStatus.OK_200, "application/json", "OK");
				}
				if (path.startsWith("/auth/realms/admin_portal")) {
					return answer(response, callback, HttpStatus.FORBIDDEN_403, "application/json", "{\"error\":\"access_denied\"}");
				}
				if (path.equals("/app/v1/projects/user")) {
					return answer(response, callback, HttpStatus.UNAUTHORIZED_401, "application/json", "{\"error\":\"invalid_token\"}");
				}
				return answer(response, callback, HttpStatus.NOT_FOUND_404, "application/json", "not found");
			}
		});
	}

	public static AccessManagerStandIn start(int port) throws Exception {
		AccessManagerStandIn standIn = new AccessManagerStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String getUrl() {
		return address();
	}

	public static void main(String[] args) throws Exception {
		AccessManagerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8774);
		standIn.serve("Access Manager", standIn.getUrl());
	}
}
