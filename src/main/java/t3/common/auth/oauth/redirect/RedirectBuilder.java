package t3.common.auth.oauth.redirect;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

/**
 * The page address the browser is sent to after an authorization callback, optionally carrying an error.
 */
public class RedirectBuilder {

	private final String url;
	private String error;

	public RedirectBuilder(String url) {
		this.url = url;
	}

	/**
	 * Returns a new builder so that this one keeps no error. A null error adds no parameter.
	 */
	public RedirectBuilder withError(String error) {
		RedirectBuilder copy = new RedirectBuilder(url);
		copy.error = error;
		return copy;
	}

	public String build() {
		try {
			// The error is added to any query the address already has, not put in its place.
			URIBuilder builder = new URIBuilder(url);
			if (error != null) {
				builder.addParameter("error", error);
			}
			return builder.build().toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Invalid redirect address " + url, e);
		}
	}
}
