package t3.utils.tasks.documents.runner;

import org.eclipse.swt.widgets.Display;

import t3.utils.tasks.base.TaskCallback;

/**
 * The running task's side for its owner: cancels it, and runs the callback on the UI thread when
 * the task has ended without being cancelled.
 */
public class TaskHandle {
	private final TaskCallback callback;
	private volatile boolean cancelled;

	public TaskHandle(TaskCallback callback) {
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Called by the task when it ends; a null error means success.
	 */
	void finish(Display display, String error) {
		if (cancelled || display.isDisposed()) {
			return;
		}
		callback.setError(error);
		display.asyncExec(() -> {
			if (!cancelled) {
				callback.run();
			}
		});
	}
}
