/*
 * Runs a browser sign-in against an OpenID Connect provider and keeps the result in the shared
 * SessionStore. authenticate returns at once when the session already has a subject. Otherwise it
 * reads the provider's discovery document, builds the authorization query, and starts a loopback
 * HTTP server through listen before it opens the browser. It then blocks on the future that the
 * redirect handler completes. The code is posted to the token endpoint, the new access token
 * fetches the user info, and the subject and tokens are stored. The loopback server stays up until
 * close is called.
 */
package t3.common.net.oidc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.swt.program.Program;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import t3.common.auth.device.TokenSet;
import t3.common.net.http.HttpClient;
import t3.common.net.http.HttpResponse;
import t3.common.net.oidc.config.OidcConfig;
import t3.common.proxy.ClientConfig;

/**
 * Signs in at an OpenID Connect provider with the authorization code flow: the provider's discovery document names
 * its endpoints, the browser is sent to sign in and comes back to the loopback redirect with a code, and the code is
 * exchanged for the tokens. A session that is signed in already answers its subject without a new sign-in.
 */
public class OidcAuthenticator implements AutoCloseable {

	/**
	 * One mapper parses every JSON answer: the discovery document, the token response and the user
	 * info.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	private final SessionStore session;
	private final boolean pkce;
	private final OidcConfig config;
	/**
	 * The proxy choice is read once from the network settings when the authenticator is built;
	 * getJson and postForm both use it.
	 */
	private final ClientConfig clientConfig = ClientConfig.getDefault();
	/**
	 * Set by listen and stopped by close; it stays null when authenticate returns early from the
	 * session check.
	 */
	private HttpServer server;

	public OidcAuthenticator(SessionStore session, boolean pkce, OidcConfig config) {
		this.session = session;
		this.pkce = pkce;
		this.config = config;
	}

	/**
	 * With a stored subject, the TokenSet is built from the subject alone, so no browser opens and
	 * no token is fetched. Otherwise the calling thread blocks until the browser comes back.
	 * code.get then throws a TimeoutException when a timeout runs out, or an ExecutionException
	 * wrapping the IOException set by the redirect handler.
	 */
	public TokenSet authenticate(OidcOptions options) throws Exception {
		if (session.getSubject() != null) {
			return new TokenSet(session.getSubject());
		}
		// The options' issuer takes precedence and the config's is the fallback; the well-known
		// path is appended to it as is.
		String issuer = options.getIssuerUrl() != null ? options.getIssuerUrl() : config.getIssuerUrl();
		JsonNode discovery = getJson(URI.create(issuer + "/.well-known/openid-configuration"), null);
		// A fresh random state is drawn unless the options fix one; the redirect handler fails any
		// callback whose state differs from it.
		String state = options.getState() != null ? options.getState() : random();
		// The verifier itself is sent only at the token step; the authorization request carries
		// just its hash.
		String verifier = pkce ? random() : null;
		String redirectUri = config.getBaseUrl() + config.getRedirectPath();

		Map<String, String> query = new LinkedHashMap<>();
		query.put("response_type", "code");
		query.put("client_id", options.getClientId());
		query.put("redirect_uri", redirectUri);
		// Scopes follow openid, each after one space: the scopes email and profile give "openid
		// email profile", and an empty list leaves "openid".
		query.put("scope", "openid" + options.getScopes().stream().map(s -> " " + s).collect(Collectors.joining()));
		query.put("state", state);
		// Empty login hint or acr values leave those parameters out of the query.
		if (!options.getLoginHint().isEmpty()) {
			query.put("login_hint", options.getLoginHint());
		}
		if (!options.getAcrValues().isEmpty()) {
			query.put("acr_values", options.getAcrValues());
		}
		// A required prompt wins over silent; when both are false, no prompt parameter is sent.
		if (options.isPromptRequired()) {
			query.put("prompt", "login");
		}
		else if (options.isSilent()) {
			query.put("prompt", "none");
		}
		if (verifier != null) {
			query.put("code_challenge", challenge(verifier));
			query.put("code_challenge_method", "S256");
		}

		// The listener must be bound before the browser opens, so the redirect never reaches a
		// closed port.
		CompletableFuture<String> code = listen(state);
		// The complete sign-in URL is stored in the session first and then read back from it to
		// launch the system browser.
		session.setSignInUrl(discovery.path("authorization_endpoint").asText() + "?" + form(query));
		Program.launch(session.getSignInUrl());
		// A zero timeout waits without limit; any other timeout bounds the wait in milliseconds.
		String authorizationCode = options.getTimeout().isZero() ? code.get()
				: code.get(options.getTimeout().toMillis(), TimeUnit.MILLISECONDS);

		// redirect_uri must be the same string that was sent in the authorization request, so the
		// same value is reused.
		Map<String, String> exchange = new LinkedHashMap<>();
		exchange.put("grant_type", "authorization_code");
		exchange.put("code", authorizationCode);
		exchange.put("redirect_uri", redirectUri);
		exchange.put("client_id", options.getClientId());
		if (verifier != null) {
			exchange.put("code_verifier", verifier);
		}
		JsonNode answer = postForm(URI.create(discovery.path("token_endpoint").asText()), exchange);
		TokenSet tokens = new TokenSet();
		// asText(null) yields null for an absent token, and asInt yields 0 for an absent lifetime.
		tokens.setIdToken(answer.path("id_token").asText(null));
		tokens.setAccessToken(answer.path("access_token").asText(null));
		tokens.setRefreshToken(answer.path("refresh_token").asText(null));
		tokens.setExpiresIn(answer.path("expires_in").asInt());
		tokens.setRefreshExpiresIn(answer.path("refresh_expires_in").asInt());
		// The user info request is authorized with the fresh access token; its sub claim is what
		// marks the session as signed in.
		JsonNode user = getJson(URI.create(discovery.path("userinfo_endpoint").asText()), tokens.getAccessToken());
		// A missing sub is stored as null, so the next authenticate call runs a new sign-in.
		session.store(user.path("sub").asText(null), tokens);
		return tokens;
	}

	/**
	 * Waits at the loopback redirect for the code of the sign-in with the state.
	 */
	private CompletableFuture<String> listen(String state) throws IOException {
		CompletableFuture<String> code = new CompletableFuture<>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", config.getPort()), 0);
		// A callback completes the future with the code only when a code is present and the state
		// matches. Anything else fails the future with the provider's error parameter, or "state
		// mismatch" when there is none. Only the first completion counts. Either way, the browser
		// gets a 302 to a page served by this same server.
		server.createContext(config.getRedirectPath(), exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if (query.containsKey("code") && state.equals(query.get("state"))) {
				code.complete(query.get("code"));
				redirect(exchange, config.getSuccessPath());
			}
			else {
				code.completeExceptionally(new IOException("Sign-in failed: " + query.getOrDefault("error", "state mismatch")));
				redirect(exchange, config.getFailurePath());
			}
		});
		// The success and failure pages are classpath resources, read again on each request.
		server.createContext(config.getSuccessPath(), exchange -> page(exchange, config.getSuccessPage()));
		server.createContext(config.getFailurePath(), exchange -> page(exchange, config.getFailurePage()));
		// With no executor set, the handlers run on the server's own dispatcher thread, not the
		// thread blocked in authenticate.
		server.start();
		return code;
	}

	private static void redirect(HttpExchange exchange, String path) throws IOException {
		exchange.getResponseHeaders().add("Location", path);
		// A length of -1 sends the 302 with no body.
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void page(HttpExchange exchange, String resource) throws IOException {
		byte[] body;
		// A missing resource becomes an empty page: length -1 announces no body, and writing zero
		// bytes adds nothing.
		try (InputStream in = OidcAuthenticator.class.getClassLoader().getResourceAsStream(resource)) {
			body = in == null ? new byte[0] : in.readAllBytes();
		}
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A GET through the program's HttpClient that passes the token to withToken when one is given.
	 * Any status other than 200 becomes an IOException naming the URI and the status.
	 */
	private JsonNode getJson(URI uri, String token) throws IOException {
		HttpClient.Request request = HttpClient.create(clientConfig).request(uri);
		if (token != null) {
			request.withToken(token);
		}
		HttpResponse response = request.execute();
		if (response.getStatusCode() != 200) {
			throw new IOException(uri + " answered " + response.getStatusCode());
		}
		return JSON.readTree(response.getBody());
	}

	/**
	 * Posts the form-encoded fields through a JDK client, built fresh on each call, with the
	 * configured proxy selector applied when there is one. Any status other than 200 becomes an
	 * IOException.
	 */
	private JsonNode postForm(URI uri, Map<String, String> fields) throws IOException, InterruptedException {
		java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder();
		if (clientConfig.getProxySelector() != null) {
			builder.proxy(clientConfig.getProxySelector());
		}
		java.net.http.HttpResponse<String> response = builder.build().send(HttpRequest.newBuilder(uri)
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(fields))).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) {
			throw new IOException(uri + " answered " + response.statusCode());
		}
		return JSON.readTree(response.body());
	}

	/**
	 * Entries with null values are dropped, and the rest are encoded in map order. For example,
	 * {a="x y", b=null} gives a=x+y.
	 */
	private static String form(Map<String, String> fields) {
		return fields.entrySet().stream().filter(e -> e.getValue() != null)
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}

	/**
	 * A null query gives an empty map. A pair without "=" maps to the empty string, and a repeated
	 * key keeps its last value.
	 */
	private static Map<String, String> parse(String query) {
		Map<String, String> fields = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static String random() {
		// 32 bytes give 43 unpadded base64url characters, which serves both as state and as PKCE
		// verifier.
		byte[] bytes = new byte[32];
		new SecureRandom().nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/**
	 * The S256 challenge is the SHA-256 of the verifier's ASCII bytes, in unpadded base64url.
	 */
	private static String challenge(String verifier) throws NoSuchAlgorithmException {
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
	}

	@Override
	public void close() {
		// Does nothing when no sign-in started a server; otherwise stops it with no delay for
		// exchanges in progress.
		if (server != null) {
			server.stop(0);
		}
	}
}
