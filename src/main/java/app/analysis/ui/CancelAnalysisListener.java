/*
 * Handles the panel's cancel button: activates the owning analysis page, appends a cancelling
 * notice to the status text, then asks the run controller to cancel that page's analysis.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelAnalysisListener extends SelectionAdapter {
   final RunStatusPanel owner;

   CancelAnalysisListener(RunStatusPanel owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.owner.activate();
      owner.appendStatus("\nCancelling ...");
      owner.owner.runController.cancel(owner.owner);
   }
}
