/*
 * Wraps an SWT file dialog for picking one or several files, remembering the folder of the pick
 * for the next dialog. readAsync picks a file on the calling thread, then reads its text on a
 * named background thread and hands the path and content to a callback.
 */
package t3.utils.widgets;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.IoUtils;
import app.utils.NamedThread;

public class FileSelectDialog extends FileDialogBase {


  public FileSelectDialog(Shell shell, String opendir) {
    super(shell, opendir);
  }

  protected FileSelectDialog self() {
    return this;
  }

  /**
   * Returns the absolute path at once, or null when cancelled. A read failure goes to cons if one
   * is given, otherwise it is only logged, and ok is not called. ok runs on the background thread.
   */
  public String readAsync(Consumer cons, BiConsumer ok) {

    File file = chooseFile();
    if (file == null) {
      return null;
    }

    String tmp = file.getAbsolutePath();
    Runnable load = () -> {

      String content;
      try {
        content = IoUtils.toText(IoUtils.readFile(Paths.get(tmp)));
      } catch (Exception e) {
        if (cons != null) {
          cons.accept(e);
          return;
        }

        Logger.error(e);
        return;
      }

      ok.accept(tmp, content);
    };

    NamedThread m = new NamedThread(load, "openFile");
    m.start();

    return tmp;
  }


  /**
   * Returns null when the dialog is cancelled, and leaves the remembered directory unchanged.
   */
  public File chooseFile() {

    return (File) DialogUtils.run(parentShell, () -> {
          String open = createDialog(SWT.OPEN).open();
          if (open == null) {
            return null;
          }

          File picky = new File(open);
          rememberDirectory(picky.getParentFile().getPath());

          return picky;
        },
        null);
  }

  /**
   * Returns an empty list on cancel; only the first file's folder is remembered.
   */
  public List chooseFiles() {

    return (List) DialogUtils.run(parentShell, () -> {

          FileDialog disp = this.createDialog(SWT.OPEN | SWT.MULTI);
          if (disp.open() == null) {
            return Collections.emptyList();
          }

          List files = DialogUtils.filesOf(disp);
          Optional any = files.stream().findFirst();
          any.ifPresent((pickee) ->
              rememberDirectory(((File) pickee).getParentFile().getPath()));
          return files;
        },
        Collections.emptyList());
  }

  @Override
  protected Object getResult() {
    return self();
  }

}
