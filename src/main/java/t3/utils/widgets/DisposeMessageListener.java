/*
 * Shows a message on a shell the first time a watched widget is disposed.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

class DisposeMessageListener implements DisposeListener {

  /**
   * Shared one-element flag; listeners given the same array show the message once in total.
   */
  final boolean[] fired;
  final Shell shell;
  final String message;

  DisposeMessageListener(boolean[] didRun, Shell shell, String message) {
    this.fired = didRun;
    this.shell = shell;
    this.message = message;
  }

  @Override
  public void widgetDisposed(DisposeEvent se) {

    if (fired[0]) {
      return;
    }
    DisplayDpi.showMessage(shell, message);
    fired[0] = true;
  }

}
