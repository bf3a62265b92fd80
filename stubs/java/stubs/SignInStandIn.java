package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * Stand-in for the account sign-in service (authorization code flow with PKCE), over plain HTTP on 127.0.0.1.
 * {@code GET /authorize} remembers the code challenge and redirect address, and redirects there with a new code;
 * {@code GET /login} is the sign-in page: it hands the code to the program's loopback callback
 * ({@code s3t_callback}); {@code POST /oauth/token} gives tokens only for a known code whose PKCE verifier and
 * redirect address match; {@code GET /userinfo} answers the account of a bearer token. Every sign-in is the account
 * {@value #EMAIL}. Under {@code /sharing} it is the account's team-sharing service ({@link SharingStandIn}).
 * Point the program at it with {@code -Dapp.login.url=http://127.0.0.1:PORT}.
 * Usage: {@code SignInStandIn [port]} (default 8773); tests call {@link #start(int)} with port 0.
 */
public final class SignInStandIn extends HttpStandIn {

	public static final String EMAIL = "user@example.org";

	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final SharingStandIn sharing = new SharingStandIn();

	private SignInStandIn(int port) {
		super(port);
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				String path = Request.getPathInContext(request);
				Fields query = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
				String auth = request.getHeaders().get(HttpHeader.AUTHORIZATION);
				String email = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
				switch (path) {
				case "/authorize":
					return authorize(request, query, response, callback);
				case "/login":
					return answer(response, callback, HttpStatus.OK_200, "text/html", loginPage(query));
				case "/oauth/token":
					return token(Content.Source.asString(request, StandardCharsets.UTF_8), response, callback);
				case "/userinfo":
					return email == null ? answer(response, callback, HttpStatus.UNAUTHORIZED_401, "application/json", "{\"error\":\"invalid_token\"}")
							: answer(response, callback, HttpStatus.OK_200, "application/json", "{\"email\":\"" + email + "\"}");
				default:
					if (path.startsWith("/sharing/")) {
						return sharing.handle(request.getMethod(), path.substring("/sharing".length()), Content.Source.asString(request, StandardCharsets.UTF_8),
								email, response, callback);
					}
					return answer(response, callback, HttpStatus.NOT_FOUND_404, "text/plain", "not found");
				}
			}
		});
	}

	private boolean authorize(Request request, Fields query, Response response, Callback callback) {
		String redirect = query.getValue("redirect_uri");
		if (redirect == null || !"S256".equals(query.getValue("code_challenge_method"))) {
			return answer(response, callback, HttpStatus.BAD_REQUEST_400, "text/plain", "invalid_request");
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, new String[] { query.getValue("code_challenge"), redirect });
		// The redirect carries only the code: a state parameter of the request is not passed back,
		// unlike OAuth 2.0 services, which must return it.
		Response.sendRedirect(request, response, callback, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		return true;
	}

	private static String loginPage(Fields query) {
		String target = query.getValue("s3t_callback") + "?code=" + query.getValue("code");
		return "<html><body><p id=\"s\">Signing in...</p><script>fetch('" + target.replace("'", "")
				+ "').then(r => r.json()).then(j => document.getElementById('s').textContent = "
				+ "j.error ? 'Sign-in failed' : 'Signed in as ' + j.email);</script></body></html>";
	}

	private boolean token(String body, Response response, Callback callback) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String[] grant = codes.remove(String.valueOf(form.get("code")));
		String verifier = form.getOrDefault("code_verifier", "");
		String challenge = Base64.getUrlEncoder().withoutPadding()
				.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
		if (grant == null || !challenge.equals(grant[0]) || !grant[1].equals(form.get("redirect_uri"))) {
			return answer(response, callback, HttpStatus.BAD_REQUEST_400, "application/json", "{\"error\":\"invalid_grant\"}");
		}
		String accessToken = UUID.randomUUID().toString();
		tokens.put(accessToken, EMAIL);
		return answer(response, callback, HttpStatus.OK_200, "application/json", "{\"access_token\":\"" + accessToken
				+ "\",\"refresh_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
	}

	public static SignInStandIn start(int port) throws Exception {
		SignInStandIn standIn = new SignInStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String getUrl() {
		return address();
	}

	public static void main(String[] args) throws Exception {
		SignInStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8773);
		standIn.serve("Sign-in", standIn.getUrl());
	}
}
