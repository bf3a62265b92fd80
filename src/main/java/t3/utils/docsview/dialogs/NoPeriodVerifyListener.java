/*
 * Rejects any text change whose inserted text contains a period, whether typed or pasted, by
 * clearing doit. Deletions insert empty text and so always pass.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

class NoPeriodVerifyListener
  implements VerifyListener
{
  final FieldNameDialog dialog;
  
  NoPeriodVerifyListener(FieldNameDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void verifyText(VerifyEvent e)
  {
    if (e.text.indexOf('.') >= 0) {
      e.doit = false;
    }
  }
}
