/*
 * On selection, runs the default adapter handling first and then asks the owning connection
 * settings page to reload.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
   final ConnectionSettingsPage owner;

   ReloadSelectionListener(ConnectionSettingsPage owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      super.widgetSelected(event);
      this.owner.reload();
   }
}
