/*
 * On a selection event, moves focus to the dialog's value control and runs the dialog's apply
 * action. When no value control exists, it only enables button 0, which is JFace's OK button id.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FocusAndRunListener
  extends SelectionAdapter
{
  final AbstractProfileComposite dialog;
  
  FocusAndRunListener(AbstractProfileComposite dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    super.widgetSelected(e);
    
    if (dialog.valueControl != null) {
      dialog.valueControl.setFocus();
      dialog.getApplyAction().run();
    } else {
      dialog.getButton(0).setEnabled(true);
    }
  }
}
