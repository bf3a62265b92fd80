package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.CollectionNode;

/**
 * Menu action that opens the collection details for the chosen tree item. The item must be a
 * CollectionNode or the cast fails.
 */
class ItemSelectionListener extends SelectionAdapter {
   final TreeMenuAdapter owner;
   final Object item;

   ItemSelectionListener(TreeMenuAdapter owner, Object item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.resultPage.showCollectionDetails(((CollectionNode) item));
   }
}
