/*
 * Selection handler that ignores the event and calls editValue on the view given at construction,
 * the same call the field handler makes.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditValueElementSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  EditValueElementSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.editValue();
  }
}
