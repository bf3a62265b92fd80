package utils.docsview;

import java.util.concurrent.Future;

import t3.utils.concurrent.TaskMonitor;

/**
 * Shows a running chain of tasks on the view that reads their results: the chain is kept as running under the
 * result set that stands for the whole chain, and the result set of each task is joined to the view when that task
 * becomes current.
 */
final class TaskProgressMonitor {

	private final ResultSetViewer viewer;
	private final TaskRunnable task;
	private final Future<?> future;

	private TaskProgressMonitor(ResultSetViewer viewer, TaskRunnable task, Future<?> future) {
		this.viewer = viewer;
		this.task = task;
		this.future = future;
	}

	static TaskProgressMonitor create(ResultSetViewer viewer, TaskRunnable task, Future<?> future, ResultSet overall) {
		// The whole chain is registered under the overall result set before the monitor is built,
		// so it shows as running from the start.
		TaskMonitor.monitor(overall, future, task);
		return new TaskProgressMonitor(viewer, task, future);
	}

	/**
	 * Called for each task in the chain with that task's own result set.
	 */
	void setTask(ResultSet resultSet) {
		ResultSetTasks.bind(viewer, task, future, resultSet);
	}
}
