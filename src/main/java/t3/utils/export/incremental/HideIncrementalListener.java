/*
 * Selection listener for the hide radio of the incremental execution choice in the export options
 * dialog. When units already have incremental execution configured, it asks for confirmation
 * before acting. Declining moves the radio selection back to the show button. In every path that
 * gets past the selection check, the outcome is written into the dialog's hideIncremental field.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

class HideIncrementalListener extends SelectionAdapter
{
  final Button hideButton;
  final Button showButton;
  final ExportOptionsDialog owner;

  HideIncrementalListener(ExportOptionsDialog owner, Button hideButton, Button showButton)
  {
    this.owner = owner;
    this.hideButton = hideButton;
    this.showButton = showButton;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // SWT radios also fire when they become deselected, so only the event for the button becoming
    // selected is handled.
    if (!hideButton.getSelection()) {
      return;
    }

    //if units have incremental execution configured, ask before hiding it
    if (owner.hasIncrementalUnits) {
      String text = "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration.\n\nWould you like to continue?";
      if (MessageDialogs.confirm(owner.getShell(), "Hide Incremental Execution", text, IDialogConstants.OK_LABEL)) {
        owner.hideIncremental = false;
      } else {
        owner.hideIncremental = true;
        // The user's click has already moved the selection to hide, so declining has to restore
        // both radios by hand.
        hideButton.setSelection(false);
        showButton.setSelection(true);
      }
    }
    //otherwise hide it without asking
    else {
      owner.hideIncremental = false;
    }
  }
}
