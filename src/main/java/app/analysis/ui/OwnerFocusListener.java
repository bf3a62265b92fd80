/*
 * Activates the result page's owner whenever a control it watches gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class OwnerFocusListener extends FocusAdapter {
   final ResultPage owner;

   OwnerFocusListener(ResultPage owner) {
      this.owner = owner;
   }

   @Override
   public void focusGained(FocusEvent e) {
      owner.owner.activate();
   }
}
