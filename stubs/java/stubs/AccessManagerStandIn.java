package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the Access Manager service, over plain HTTP on 127.0.0.1. {@code GET /healthCheck} answers 200. Its
 * identity provider ({@code /auth/realms/admin_portal}) signs in with the authorization code flow and checks no
 * credentials: its discovery document names its endpoints; {@code .../auth} is the browser's sign-in, redirected to
 * the program's loopback address with a new code and the request's state; {@code .../token} gives tokens only for a
 * known code and its redirect address; {@code .../userinfo} answers the account of a token. Every sign-in is the
 * account {@value #SUBJECT}. {@code GET /app/v1/projects/user} lists, for a token it gave, the projects and their
 * connections it holds in memory, and answers 401 to any other token.
 * Point the program at it with the {@code accessManagerEndpoint} setting.
 * Usage: {@code AccessManagerStandIn [port]} (default 8774); tests call {@link #start(int)} with port 0.
 */
public final class AccessManagerStandIn extends HttpStandIn {

	public static final String SUBJECT = "user@example.org";
	private static final String REALM = "/auth/realms/admin_portal";
	private static final String FLOW = REALM + "/protocol/openid-connect";

	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final JsonArray projects = new JsonArray();

	private AccessManagerStandIn(int port) {
		super(port);
		projects.add(project("Analytics", connection("Reporting", "reports.example.org:27017", "VIEW_ONLY"),
				connection("Staging", "staging.example.org:27017", "RESTRICTED")));
		projects.add(project("Users", connection("Accounts", "accounts.example.org:27017", "VIEW_ONLY")));
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				String path = Request.getPathInContext(request);
				Fields fields = Request.getParameters(request);
				String auth = request.getHeaders().get(HttpHeader.AUTHORIZATION);
				String account = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
				switch (path) {
				case "/healthCheck":
					return answer(response, callback, HttpStatus.OK_200, "application/json", "OK");
				case REALM + "/.well-known/openid-configuration":
					JsonObject discovery = new JsonObject();
					discovery.addProperty("issuer", address() + REALM);
					discovery.addProperty("authorization_endpoint", address() + FLOW + "/auth");
					discovery.addProperty("token_endpoint", address() + FLOW + "/token");
					discovery.addProperty("userinfo_endpoint", address() + FLOW + "/userinfo");
					return answer(response, callback, HttpStatus.OK_200, "application/json", discovery.toString());
				case FLOW + "/auth":
					String redirect = fields.getValue("redirect_uri");
					String state = fields.getValue("state");
					if (redirect == null) {
						return answer(response, callback, HttpStatus.BAD_REQUEST_400, "text/plain", "invalid_request");
					}
					String code = UUID.randomUUID().toString();
					codes.put(code, redirect);
					Response.sendRedirect(request, response, callback, redirect + "?code=" + code
							+ (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
					return true;
				case FLOW + "/token":
					// Only the authorization code grant works: a refresh-token request carries no
					// code and gets invalid_grant here, where an OpenID Connect provider would
					// issue new tokens.
					String granted = codes.remove(String.valueOf(fields.getValue("code")));
					if (granted == null || !granted.equals(fields.getValue("redirect_uri"))) {
						return answer(response, callback, HttpStatus.BAD_REQUEST_400, "application/json", "{\"error\":\"invalid_grant\"}");
					}
					JsonObject grant = new JsonObject();
					for (String token : new String[] { "id_token", "access_token", "refresh_token" }) {
						grant.addProperty(token, UUID.randomUUID().toString());
						tokens.put(grant.get(token).getAsString(), SUBJECT);
					}
					grant.addProperty("token_type", "Bearer");
					grant.addProperty("expires_in", 3600);
					return answer(response, callback, HttpStatus.OK_200, "application/json", grant.toString());
				case FLOW + "/userinfo":
				case "/app/v1/projects/user":
					if (account == null) {
						return answer(response, callback, HttpStatus.UNAUTHORIZED_401, "application/json", "{\"error\":\"invalid_token\"}");
					}
					return answer(response, callback, HttpStatus.OK_200, "application/json",
							path.endsWith("/userinfo") ? "{\"sub\":\"" + account + "\"}" : projects.toString());
				default:
					return answer(response, callback, HttpStatus.NOT_FOUND_404, "application/json", "not found");
				}
			}
		});
	}

	private static JsonObject project(String name, JsonObject... connections) {
		JsonObject project = new JsonObject();
		project.addProperty("id", UUID.randomUUID().toString());
		project.addProperty("name", name);
		JsonArray items = new JsonArray();
		for (JsonObject connection : connections) {
			items.add(connection);
		}
		project.add("connections", items);
		return project;
	}

	private static JsonObject connection(String name, String host, String accessLevel) {
		JsonObject connection = new JsonObject();
		connection.addProperty("id", UUID.randomUUID().toString());
		connection.addProperty("name", name);
		connection.addProperty("host", host);
		connection.addProperty("authSource", "admin");
		connection.addProperty("accessLevel", accessLevel);
		return connection;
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
