package utils.docsview;

import app.utils.ProfilerFailure;

/**
 * The view a background operation reports back to on its UI thread.
 */
public interface ViewHost extends UiThreadExecutor {

	/**
	 * A disposed view must not be updated, since SWT widgets throw once disposed.
	 */
	boolean isDisposed();

	/**
	 * Whether the view still shows the given result set, so that results for it still apply.
	 */
	boolean isCurrent(ResultSet resultSet);

	void finishOperation();

	void showError(String title, String message);

	void showInfo(String title, String message);

	void refresh();

	void onResultUpdate(ProfilerFailure result, boolean finished);
}
