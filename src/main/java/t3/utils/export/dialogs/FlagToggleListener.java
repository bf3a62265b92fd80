/*
 * On each selection, copies the panel checkbox's checked state into the panel's selected field and
 * then marks the panel dirty.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagToggleListener extends SelectionAdapter {
   final ButtonPanel owner;

   FlagToggleListener(ButtonPanel panel) {
      this.owner = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.owner.selected = this.owner.checkbox.getSelection();
      this.owner.markDirty();
   }
}
