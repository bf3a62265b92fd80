/*
 * Runs the table view's delete action when a key press yields the DEL character (code 127). All
 * other keys are ignored.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
   final CollectionTableView owner;

   DeleteKeyListener(CollectionTableView view) {
      this.owner = view;
   }

   @Override
   public void keyPressed(KeyEvent keyEvent) {
      if (keyEvent.character == 127) {
         this.owner.deleteAction.run();
      }

   }
}
