package utils.docsview;

import java.util.concurrent.Future;

/**
 * Joins a started page read to the view that shows its result set.
 */
public final class ResultSetTasks {

	private ResultSetTasks() {
	}

	/**
	 * The viewer receives the future of the read for this result set.
	 */
	public static void bind(ResultSetViewer viewer, Object task, Future<?> future, ResultSet resultSet) {
		viewer.setLoadTask(resultSet, future);
	}
}
