/*
 * Completes a CompletableFuture with a value or an error; complete takes a raw future so any value
 * type is accepted unchecked.
 */
package t3.utils.concurrent;

import java.util.concurrent.CompletableFuture;

/**
 * Completes raw futures.
 */
public final class Futures {

	private Futures() {
	}

	@SuppressWarnings("unchecked")
	public static void complete(final CompletableFuture future, final Object value) {
		future.complete(value);
	}

	public static void fail(final CompletableFuture<?> future, final Throwable error) {
		future.completeExceptionally(error);
	}
}
