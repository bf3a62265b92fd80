package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileLocations;

/**
 * Asks for a file to write, confirming before an existing file is replaced; it starts in the folder its location
 * remembers and remembers the folder of the path chosen.
 */
public class SaveFileDialog {

	private final Shell shell;
	private final String title;
	private FileLocations location = FileLocations.DEFAULT;

	public SaveFileDialog(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
	}

	public SaveFileDialog withLocation(FileLocations location) {
		this.location = location;
		return this;
	}

	/**
	 * The path chosen; null when the dialog was cancelled.
	 */
	public String openPath() {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(title);
		// The dialog asks before an existing file is replaced.
		dialog.setOverwrite(true);
		dialog.setFilterPath(location.getDirectory());
		String path = dialog.open();
		// On cancel the remembered folder is left as it was.
		if (path != null) {
			// The folder is remembered even when the chosen file does not yet exist.
			location.setDirectory(new File(path).getParent());
		}
		return path;
	}
}
