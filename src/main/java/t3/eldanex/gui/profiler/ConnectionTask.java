/*
 * Wraps the future of a profiler tab's connection attempt so that it can be awaited or cancelled.
 */
package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

/**
 * A running connection of a profiler tab.
 */
class ConnectionTask {

	private final CompletableFuture<ConnectionResult> future;

	ConnectionTask(CompletableFuture<ConnectionResult> future) {
		this.future = future;
	}

	CompletableFuture<ConnectionResult> getFuture() {
		return future;
	}

	/**
	 * If the attempt hasn't finished, this completes the future with a CancellationException but
	 * does not interrupt the running work, since CompletableFuture ignores the flag. A result that
	 * is already in stays.
	 */
	void cancel() {
		future.cancel(true);
	}
}
