package t3.utils.connman;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * The progress of a background task made of steps: each step is logged and errors go to the
 * owner. The task sets what cancelling it does.
 */
public class TaskProgress {
	private final Consumer<Exception> errorHandler;
	/**
	 * Does nothing until the task sets its own callback.
	 */
	private Runnable cancelCallback = () -> {
	};
	private String step;
	private boolean successful = true;

	public TaskProgress(Consumer<Exception> errorHandler) {
		this.errorHandler = errorHandler;
	}

	public void beginTask(String name) {
		// The task name becomes the current step, as for any sub-step.
		subTask(name);
	}

	public void subTask(String name) {
		step = name;
		Logger.info(name);
	}

	public void done() {
		Logger.debug("Done: {}", step);
	}

	public void setCancelCallback(Runnable cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	public void reportError(Exception error) {
		// Any reported error makes finish() log a failure, unless setSuccessful is called later.
		successful = false;
		errorHandler.accept(error);
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public void finish() {
		// Logs the name of the last step begun.
		Logger.info(successful ? "Finished: {}" : "Finished with errors: {}", step);
	}
}
