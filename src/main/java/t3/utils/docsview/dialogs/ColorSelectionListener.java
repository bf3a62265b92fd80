package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Puts the keyboard focus into the value text when the add-element dialog's window is activated.
 */
class ColorSelectionListener extends ShellAdapter {

  final AddElementDialog dialog;

  ColorSelectionListener(AddElementDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Runs on every activation, so focus returns to the value text whenever the window comes back to
   * the front.
   */
  @Override
  public void shellActivated(ShellEvent e) {
    if (dialog.valueControl != null && !dialog.valueControl.isDisposed()) {
      dialog.valueControl.setFocus();
    }
  }
}
