package t3.utils.operations.tasks;

import t3.utils.tasks.base.TaskCallback;

/**
 * Work run on a view's UI thread after an operation on its documents; it knows whether the operation failed and
 * how many documents it added to.
 */
public abstract class AbstractViewTask extends TaskCallback {

	/**
	 * This is the number of documents the operation added to, which subclasses set.
	 */
	protected long addedCount;

	/**
	 * Returns the inherited errorMessage field unchanged.
	 */
	public String getFailureMessage() {
		return errorMessage;
	}
}
