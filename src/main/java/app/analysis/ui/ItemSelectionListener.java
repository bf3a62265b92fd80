package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.FieldNode;

/**
 * Menu action that opens the documents of the collection that lack the chosen field.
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
      owner.resultPage.showCollectionDetails(((FieldNode) item));
   }
}
