package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the file dialogs.
 */
final class DialogUtils {

  private DialogUtils() {
  }

  /**
   * Runs the dialog on the shell's UI thread and gives its answer; the default when the shell is gone.
   */
  static Object run(Shell shell, Supplier<?> dialog, Object defaultValue) {
    if (shell == null || shell.isDisposed()) {
      return defaultValue;
    }
    // A one-element array, because the lambda cannot assign a local. syncExec blocks until the
    // dialog has answered.
    Object[] result = { defaultValue };
    shell.getDisplay().syncExec(() -> result[0] = dialog.get());
    return result[0];
  }

  /**
   * The files picked in a multi-selection dialog.
   */
  static List<File> filesOf(FileDialog dialog) {
    List<File> files = new ArrayList<>();
    for (String name : dialog.getFileNames()) {
      // File names are relative to the filter path; an empty selection gives an empty list.
      files.add(new File(dialog.getFilterPath(), name));
    }
    return files;
  }
}
