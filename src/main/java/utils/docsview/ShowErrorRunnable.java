/*
 * When run, shows an error dialog on its shell with the given title, message and throwable. It
 * does nothing if the shell has been disposed.
 */
package utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

class ShowErrorRunnable implements Runnable {

  final Shell shell;
  final String title;
  final String message;
  final Throwable throwable;

  ShowErrorRunnable(Shell shell, String title, String message, Throwable throwable) {
    this.shell = shell;
    this.title = title;
    this.message = message;
    this.throwable = throwable;
  }

  @Override
  public void run() {
    // Checked at run time because the runnable may execute after the shell has closed.
    if (shell.isDisposed()) {
      return;
    }

    MessageDialogs.showError(shell, title, message, throwable);
  }
}
