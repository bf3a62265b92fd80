package t3.utils.install4j;

import java.util.function.Consumer;

/**
 * What to do when a launched updater application ends: with its exit value, or when it could not run.
 */
public class Callback {

	private final Consumer<Integer> onExit;
	private final Runnable onError;

	/**
	 * Both actions must be non-null, because exited and failed call them directly.
	 */
	public Callback(Consumer<Integer> onExit, Runnable onError) {
		this.onExit = onExit;
		this.onError = onError;
	}

	public void exited(int exitValue) {
		onExit.accept(exitValue);
	}

	public void failed() {
		onError.run();
	}
}
