package utils.docsview;

import java.util.concurrent.Future;

import app.utils.ProfilerFailure;

/**
 * A view that shows the pages a background read fills into its result sets. The page calls come from the
 * reading thread.
 */
public interface ResultSetViewer {

	void addResultSet(ResultSet resultSet);

	/**
	 * The read that fills the result set has started.
	 */
	void setLoadTask(ResultSet resultSet, Future<?> future);

	/**
	 * Called from the reading thread, so an implementation must hand widget work to the UI thread.
	 */
	void pageLoaded(ProfilerFailure page);

	void pageFailed(ProfilerFailure page, Throwable reason);
}
