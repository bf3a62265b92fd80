package t3.common.net.http;

/**
 * The status and body of an answered request.
 */
public class HttpResponse {

	private final int statusCode;
	private final String body;

	/**
	 * Built only in this package, from a sent request; the body is the whole answer as a string.
	 */
	HttpResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
