package t3.utils.gridfs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The view that GridFSController reports its results and progress to. The controller's calls pass on to the
 * view's callbacks.
 */
public interface GridFSView {

	Display getDisplay();

	Shell getShell();

	boolean isDisposed();

	void onProgress(int perCent);

	void onOperationFinished();

	void showPage(FileListResult page);

	/**
	 * @param isUnique whether no other file of the page has the name (an upload that replaced its namesakes)
	 */
	void onFileAdded(StoredFile file, boolean isUnique);

	void onFileRemoved(StoredFile file);

	/**
	 * Shows the changed (or added) file selected; null selects nothing.
	 */
	void onFileUpdated(StoredFile file);

	void refreshTable();

	void runSearch();

	/**
	 * The default methods below only forward to the callbacks above.
	 */
	default void setProgress(int perCent) {
		onProgress(perCent);
	}

	default void finishOperation() {
		onOperationFinished();
	}

	default void showResult(FileListResult result) {
		showPage(result);
	}

	/**
	 * overwrite becomes isUnique: an upload that overwrote its namesakes is the only file with
	 * that name.
	 */
	default void addFile(StoredFile file, boolean overwrite) {
		onFileAdded(file, overwrite);
	}

	default void removeFile(StoredFile file) {
		onFileRemoved(file);
	}

	/**
	 * Selecting goes through onFileUpdated; null selects nothing.
	 */
	default void selectFile(StoredFile file) {
		onFileUpdated(file);
	}

	/**
	 * updateView redraws the table as it is, while refreshView runs the search again.
	 */
	default void updateView() {
		refreshTable();
	}

	default void refreshView() {
		runSearch();
	}
}
