/*
 * Switches a restore dialog into apply-to-all mode when the button held as deletionButton is
 * selected: it clears the update button, enables the dialog's conflict options and disables the
 * per-document options composite.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.DisplayDpi;

class ApplyAllListener extends SelectionAdapter {
      final Button deletionButton;
      final Button updateButton;
      final Composite optionsComposite;
      final RestoreDocumentsDialog dialog;

  ApplyAllListener(RestoreDocumentsDialog dialog, Button deletionButton,
      Button updateButton, Composite optionsComposite) {
    this.dialog = dialog;
    this.deletionButton = deletionButton;
    this.updateButton = updateButton;
    this.optionsComposite = optionsComposite;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Deselection events also arrive here and change nothing.
    if (deletionButton.getSelection()) {
      dialog.insertionMode = InsertionMode.APPLY_TO_ALL;
      updateButton.setSelection(false);
      dialog.conflictOptions.setEnabled(true);
      DisplayDpi.setEnabled(optionsComposite, false);
    }
  }
}
