package t3.utils.tasks.base;

/**
 * Work run on the UI thread after a {@link BackgroundTask} ends; it knows whether the task failed.
 */
public abstract class TaskCallback implements Runnable {
	protected String errorMessage;

	public boolean hasFailed() {
		return errorMessage != null;
	}

	public void setError(String message) {
		errorMessage = message;
	}
}
