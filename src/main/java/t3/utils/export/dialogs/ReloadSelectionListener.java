/*
 * Forwards every selection event on its widget to the owning listener's refresh method and ignores
 * the event's details.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
   final ColorSelectionListener owner;

   ReloadSelectionListener(ColorSelectionListener listener) {
      this.owner = listener;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.owner.refresh();
   }
}
