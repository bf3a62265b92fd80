package t3.common.auth;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * A second way for the sign-in page to hand over its authorization code (besides the loopback server): the handler
 * given to {@link #onRequest} gets each such request and completes it.
 */
public interface CallbackListener {

	/**
	 * Registers the handler; each request it gets must be completed, normally or exceptionally.
	 */
	void onRequest(Consumer<Request> handler);

	/**
	 * A handed-over authorization code; completed once the code is exchanged, or exceptionally when that fails.
	 */
	class Request extends CompletableFuture<Void> {

		private final String code;

		public Request(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
