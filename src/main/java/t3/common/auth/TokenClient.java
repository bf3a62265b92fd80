/*
 * Sends the two requests a sign-in needs to the service at the configured base address. exchange
 * posts a form-encoded code grant and maps the JSON answer to tokens; getAccountDetails sends the
 * access token as a bearer header and keeps only the email. Both go through read, which turns any
 * status other than 200 into an IOException and otherwise parses the body as a JSON object.
 */
package t3.common.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.utils.UrlConnections;

/**
 * Talks to the sign-in service: exchanges an authorization code and its PKCE verifier for tokens
 * ({@code POST /oauth/token}), and reads the account of an access token ({@code GET /userinfo}).
 */
public class TokenClient {

	private final LoginSettings settings;

	public TokenClient(LoginSettings settings) {
		this.settings = settings;
	}

	public ExchangedToken exchange(String verifier, String redirectUri, String code) throws IOException {
		// Only values are URL-encoded since the keys are fixed; Map.of rejects null, so a null
		// client id, verifier, code or redirect URI throws NullPointerException before any
		// request. Pair order is unspecified, which a form body allows.
		String form = Map.of("grant_type", "authorization_code", "client_id", settings.getClientId(), "code_verifier",
				verifier, "code", code, "redirect_uri", redirectUri).entrySet().stream()
				.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		HttpURLConnection connection = (HttpURLConnection) UrlConnections.openConnection(settings.getBaseUrl() + "/oauth/token");
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setDoOutput(true);
		// Closing the stream ends the upload; the answer is fetched when read asks for the status.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		JsonObject json = read(connection);
		return new ExchangedToken(json.get("access_token").getAsString(),
				json.has("refresh_token") ? json.get("refresh_token").getAsString() : null,
				json.has("expires_in") ? json.get("expires_in").getAsLong() : 0);
	}

	public AccountDetails getAccountDetails(String accessToken) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) UrlConnections.openConnection(settings.getBaseUrl() + "/userinfo");
		// No method is set, so this goes out as a GET.
		connection.setRequestProperty("Authorization", "Bearer " + accessToken);
		return new AccountDetails(read(connection).get("email").getAsString());
	}

	private static JsonObject read(HttpURLConnection connection) throws IOException {
		// getResponseCode sends the request if it has not gone yet; e.g. status 400 with message
		// Bad Request becomes "Sign-in service answered 400 Bad Request".
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Sign-in service answered " + status + " " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			// The whole body is decoded as UTF-8 before parsing.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
