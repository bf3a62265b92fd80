/*
 * Selection listener that, when selected, calls removeSelectedField on the results view it was
 * built with and ignores the event.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveElementSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RemoveElementSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeSelectedField();
  }
}
