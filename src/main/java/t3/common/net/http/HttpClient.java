/*
 * Wraps the JDK HTTP client, built once from a client configuration and its proxy selector, if it
 * has one. Each call to request creates an inner Request that adds an optional bearer token and
 * sends a GET through the shared client. The response status and the body, read as a string, are
 * returned as this package's HttpResponse.
 */
package t3.common.net.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;

import t3.common.proxy.ClientConfig;

/**
 * Sends GET requests through the proxy of a client configuration.
 */
public class HttpClient {

	/**
	 * Used both as the connect timeout and as the timeout of each request.
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(30);

	private final java.net.http.HttpClient client;

	private HttpClient(java.net.http.HttpClient client) {
		this.client = client;
	}

	public static HttpClient create(ClientConfig config) {
		java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder().connectTimeout(TIMEOUT);
		// With no selector the builder keeps the JDK's default proxy behaviour.
		if (config.getProxySelector() != null) {
			builder.proxy(config.getProxySelector());
		}
		return new HttpClient(builder.build());
	}

	public Request request(URI uri) {
		return new Request(uri);
	}

	/**
	 * A GET request, sent by {@link #execute()}.
	 */
	public class Request {

		private final HttpRequest.Builder builder;

		Request(URI uri) {
			builder = HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET();
		}

		public Request withToken(String token) {
			// header adds rather than replaces, so calling this twice sends two Authorization
			// headers.
			builder.header("Authorization", "Bearer " + token);
			return this;
		}

		public HttpResponse execute() throws IOException {
			try {
				java.net.http.HttpResponse<String> response = client.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
				return new HttpResponse(response.statusCode(), response.body());
			}
			catch (InterruptedException e) {
				// Setting the interrupt flag again lets callers up the stack still see the
				// interrupt after it is turned into an IOException.
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted", e);
			}
		}
	}
}
