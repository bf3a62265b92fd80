package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileLocations;

/**
 * Asks for an existing file to open; it starts in the folder its location remembers and remembers the folder of
 * the file picked.
 */
public class OpenFileDialog {

	private final Shell shell;
	private final String title;
	/**
	 * The shared default unless withLocation is called, so dialogs on the same location share the
	 * last folder.
	 */
	private FileLocations location = FileLocations.DEFAULT;

	public OpenFileDialog(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
	}

	public OpenFileDialog withLocation(FileLocations location) {
		this.location = location;
		return this;
	}

	/**
	 * The file picked; null when the dialog was cancelled.
	 */
	public File openFile() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterPath(location.getDirectory());
		// On cancel the remembered folder is left as it was.
		String path = dialog.open();
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// Only the folder is remembered, not the file name.
		location.setDirectory(file.getParent());
		return file;
	}
}
