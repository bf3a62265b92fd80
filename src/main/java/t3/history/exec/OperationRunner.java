package t3.history.exec;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

import app.utils.NamedThread;

/**
 * Runs a history-recorded write off the UI thread and waits for the futures it is made of.
 */
public final class OperationRunner {

	private OperationRunner() {
	}

	public static <T> CompletableFuture<T> runAsync(Supplier<T> work) {
		// Each call starts a new thread named after this class; no pool is reused.
		return CompletableFuture.supplyAsync(work, task -> new NamedThread(task, OperationRunner.class.getSimpleName()).start());
	}

	/**
	 * Waits for the future; a failure is rethrown unchecked with its own cause.
	 */
	public static <T> T join(CompletableFuture<T> future) {
		try {
			return future.join();
		} catch (CompletionException e) {
			// Callers get the original runtime exception; a checked exception or Error stays
			// wrapped in the CompletionException.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw e;
		}
	}
}
