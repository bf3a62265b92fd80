package utils.docsview;

/**
 * Follows a background job: knows its running task, so that it can cancel it, and hears of its progress and end.
 */
public interface JobObserver extends ProgressListener {

	ResultSet getCurrentTask();

	void setCurrentTask(ResultSet task);

	void onOperationFinished(String title, String message);

	void onOperationFailed(String title, Throwable t);
}
