/*
 * Passes a selection event on to the owning command page's runCommand, so pressing the widget runs
 * whatever command that page holds.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
   final CommandPage owner;

   ExecuteSelectionListener(CommandPage owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.owner.runCommand();
   }
}
