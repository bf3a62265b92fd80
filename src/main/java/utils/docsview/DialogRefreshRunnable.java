package utils.docsview;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.DisplayDpi;

/**
 * Lays out and redraws a viewer or editor dialog of a view after it was moved to the shell of another tab.
 */
class DialogRefreshRunnable implements Runnable {

  final ResultsView view;
  final Window window;

  DialogRefreshRunnable(ResultsView view, Window window) {
    this.view = view;
    this.window = window;
  }

  @Override
  public void run() {
    Shell shell = window.getShell();
    // The dialog may have closed before this runs, so a disposed shell is skipped.
    if (DisplayDpi.isDisposed(shell)) {
      return;
    }
    // Passing true, true flushes cached sizes and lays out every descendant, since the new parent
    // shell can change them.
    shell.layout(true, true);
    shell.redraw();
  }
}
