/*
 * Menu action that shows the chosen tree item in the result page's detail pane; the item must be a
 * PathNode, or the cast throws on selection.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.PathNode;

class ModeSelectionListener extends SelectionAdapter {
   final TreeMenuAdapter owner;
   final Object item;

   ModeSelectionListener(TreeMenuAdapter owner, Object item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.resultPage.detailPane.show(((PathNode) item));
   }
}
