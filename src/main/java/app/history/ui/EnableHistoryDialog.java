/*
 * Asks whether to turn on collection history, with two check boxes for recording deletions and
 * updates, both checked at first. The check boxes' listeners write their states into
 * recordDeletion and recordUpdate and disable the Enable button whenever both are cleared. A
 * caller reads isRecordDeletion and isRecordUpdate after the dialog closes, with the pressed
 * button's index matching RESULT_ENABLE or RESULT_DONT_ENABLE.
 */
package app.history.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ButtonMessageDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class EnableHistoryDialog extends ButtonMessageDialog {
  
  public EnableHistoryDialog(Shell parentShell) {
    // The label order matches RESULT_ENABLE (0) and RESULT_DONT_ENABLE (1).
    super(parentShell, title, null, message, MessageDialog.INFORMATION,
        new String[] { ENABLE_LABEL, DONT_ENABLE_LABEL }, 0);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    composite.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
    composite.setLayout(
        GridLayoutBuilder.create()
            .columns(1)
            .equalWidth(false)
            .build());
  
    // The check boxes go in a second container added to parent next to the message composite, not
    // inside it.
    Composite container = new Composite(parent, SWT.NULL);
    container.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
    container.setLayout(
        GridLayoutBuilder.createCompact()
            .columns(1)
            .build());
  
  
    Button b1 = new Button(container, SWT.CHECK);
    b1.setText("Record document deletion");
    b1.setSelection(true);
  
    Button b2 = new Button(container, SWT.CHECK);
    b2.setText("Record document update");
    b2.setSelection(true);

    b1.addSelectionListener(new DeletionSelectionListener(this, b1, b2));
    b2.addSelectionListener(new UpdateSelectionListener(this, b1, b2));
    
    // Seed the fields from the initial check state, because the listeners only write them on a
    // toggle.
    recordDeletion = b1.getSelection();
    recordUpdate = b2.getSelection();
    
    return composite;
  }
  

  // the "Enable" button is only usable while at least one option is checked
  final void updateEnableState(Button b1, Button b2) {
    // Example: clearing the second box while the first is already clear disables Enable and moves
    // focus to Don't enable; rechecking either box re-enables it.
    if (b1.getSelection() == false && b2.getSelection() == false) {
      getButtonByLabel(ENABLE_LABEL).setEnabled(false);
      getButtonByLabel(DONT_ENABLE_LABEL).setFocus();
    } else {
      getButtonByLabel(ENABLE_LABEL).setEnabled(true);
    }
  }
  
  public static final int RESULT_ENABLE = 0;
  public static final int RESULT_DONT_ENABLE = 1;

  private static final String ENABLE_LABEL = "Enable";
  private static final String DONT_ENABLE_LABEL = "Don't enable";

  private static final String title = "Enable Collection History";

  private static final char BULLET = '\u2022';
  private static final String message = "You can restore documents that you have updated or deleted using the Studio 3T user interface with Collection History, located in the connection tree."
      + "\n\n"
      + "To manage Collection History settings:"
      + "\n"
      + " " + BULLET + " Use Preferences to apply global settings"
      + "\n"
      + " " + BULLET + " Use Connection Manager to apply settings for individual connections";

  /**
   * Both start false and hold meaningful values only once createDialogArea has run.
   */
  boolean recordDeletion;
  boolean recordUpdate;

  public boolean isRecordDeletion() {
    return recordDeletion;
  }

  public boolean isRecordUpdate() {
    return recordUpdate;
  }
}
