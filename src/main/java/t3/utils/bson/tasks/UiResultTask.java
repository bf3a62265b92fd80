package t3.utils.bson.tasks;

import t3.utils.tasks.base.TaskCallback;

/**
 * Work run on the UI thread after a write; its result is the error the write ended with, if any, and it knows how
 * many documents the write modified.
 */
public abstract class UiResultTask extends TaskCallback {

	protected long modifiedCount;

	/**
	 * A result exists only when the write failed; a success has none.
	 */
	public boolean hasResult() {
		return hasFailed();
	}

	public String getResult() {
		return errorMessage;
	}
}
