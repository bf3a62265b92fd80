/*
 * Copies the command page's current command text to the system clipboard each time the attached
 * widget is selected, reading the text at click time.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class CopyTextSelectionListener extends SelectionAdapter {
   final CommandPage owner;

   CopyTextSelectionListener(CommandPage owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      ClipboardUtils.copyText(this.owner.commandText.getText());
   }
}
