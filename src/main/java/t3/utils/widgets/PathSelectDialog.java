package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Save dialog that asks for a target path, with a proposed file name, a start folder and file
 * type filters; it asks before an existing file is replaced.
 */
public class PathSelectDialog {

  private final Shell shell;
  private final String title;
  private String fileName;
  private String directory;
  /**
   * An empty array means no filters; the dialog then shows all files.
   */
  private FileFilters[] filters = new FileFilters[0];

  public PathSelectDialog(Shell shell, String title) {
    this.shell = shell;
    this.title = title;
  }

  public PathSelectDialog setFileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

  public PathSelectDialog fileName(String fileName) {
    return setFileName(fileName);
  }

  public PathSelectDialog setDirectory(String directory) {
    this.directory = directory;
    return this;
  }

  public PathSelectDialog setFilters(FileFilters... filters) {
    this.filters = filters;
    return this;
  }

  public PathSelectDialog filters(FileFilters... filters) {
    return setFilters(filters);
  }

  /**
   * The chosen path, or null when the user cancels.
   */
  public String open() {
    FileDialog dialog = new FileDialog(shell, SWT.SAVE);
    dialog.setText(title);
    // The dialog asks before an existing file is replaced.
    dialog.setOverwrite(true);
    if (fileName != null) {
      dialog.setFileName(fileName);
    }
    // Without a folder the dialog uses its own default; this dialog neither reads nor writes a
    // remembered folder.
    if (directory != null) {
      dialog.setFilterPath(directory);
    }
    if (filters.length > 0) {
      // Names and extensions are filled at the same index, so each name stays paired with its
      // filter's extensions.
      String[] names = new String[filters.length];
      String[] extensions = new String[filters.length];
      for (int i = 0; i < filters.length; i++) {
        names[i] = filters[i].getName();
        extensions[i] = filters[i].getExtensions();
      }
      dialog.setFilterNames(names);
      dialog.setFilterExtensions(extensions);
    }
    // The path is returned as typed or picked; no folder is remembered for the next dialog.
    return dialog.open();
  }
}
