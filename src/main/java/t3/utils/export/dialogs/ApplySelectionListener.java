/*
 * Forwards every selection event on its widget to the options page's applySettings and does not
 * look at the event itself.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
   final ExportOptionsPage panel;

   ApplySelectionListener(ExportOptionsPage page) {
      this.panel = page;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.panel.applySettings();
   }
}
