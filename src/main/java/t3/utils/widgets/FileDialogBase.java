/*
 * Holds the settings of a file dialog and turns them into an SWT FileDialog of a given style in
 * createDialog. The title is fixed at construction, while filters and the start folder are
 * optional and set through chained setters. Subclasses supply chooseFile, chooseFiles and
 * getResult, and the remaining public methods forward to those two choosers. When no folder is
 * set, the start folder comes from the shared default location, which rememberDirectory updates.
 */
package t3.utils.widgets;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;
import app.utils.FileLocations;

/**
 * Base of the file dialogs: title, filters and start folder, set in a chain, and the folder of the last pick,
 * remembered for the next dialog.
 */
public abstract class FileDialogBase {

  protected final Shell parentShell;
  private final String title;
  private String[] extensions;
  private String[] filterNames;
  private String directory;

  protected FileDialogBase(Shell parentShell, String title) {
    this.parentShell = parentShell;
    this.title = title;
  }

  public FileDialogBase setFilters(FileFilters... filters) {
    // Both arrays come from the same filters in the same order, so index i of extensions and index
    // i of filterNames describe one filter.
    extensions = Arrays.stream(filters).map(FileFilters::getExtensions).toArray(String[]::new);
    filterNames = Arrays.stream(filters).map(FileFilters::getName).toArray(String[]::new);
    return this;
  }

  public FileDialogBase filters(FileFilters... filters) {
    return setFilters(filters);
  }

  /**
   * The arrays are stored as given, and the dialog pairs names with extensions by index.
   */
  public FileDialogBase setFilters(String[] extensions, String[] filterNames) {
    this.extensions = extensions;
    this.filterNames = filterNames;
    return this;
  }

  public FileDialogBase setDirectory(String directory) {
    this.directory = directory;
    return this;
  }

  protected FileDialog createDialog(int style) {
    FileDialog dialog = new FileDialog(parentShell, style);
    dialog.setText(title);
    // Names are set only together with extensions, so this overload must be given both.
    if (extensions != null) {
      dialog.setFilterExtensions(extensions);
      dialog.setFilterNames(filterNames);
    }
    // An explicit folder wins; otherwise the dialog opens wherever FileLocations.DEFAULT currently
    // points.
    dialog.setFilterPath(directory != null ? directory : FileLocations.DEFAULT.getDirectory());
    return dialog;
  }

  /**
   * This writes to the shared default, so every later dialog here created without its own folder
   * starts in this directory.
   */
  protected void rememberDirectory(String directory) {
    FileLocations.DEFAULT.setDirectory(directory);
  }

  public abstract File chooseFile();

  public abstract List chooseFiles();

  protected abstract Object getResult();

  /**
   * openFile, open and selectFile are aliases of chooseFile, and openFiles and getSelectedFiles
   * are aliases of chooseFiles.
   */
  public File openFile() {
    return chooseFile();
  }

  public File open() {
    return chooseFile();
  }

  public File selectFile() {
    return chooseFile();
  }

  public List<File> openFiles() {
    return chooseFiles();
  }

  public List<File> getSelectedFiles() {
    return chooseFiles();
  }
}
