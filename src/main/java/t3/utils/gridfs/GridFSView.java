package t3.utils.gridfs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The view that GridFSController reports its results and progress to.
 */
public interface GridFSView {

	Display getDisplay();

	Shell getShell();

	boolean isDisposed();

	void setProgress(int perCent);

	void finishOperation();

	void showResult(FileListResult result);

	void addFile(StoredFile file, boolean overwrite);

	void removeFile(StoredFile file);

	void selectFile(StoredFile file);

	void updateView();

	void refreshView();
}
