/*
 * Selection listener that calls stepOut on the results view itself, not on the table view,
 * ignoring the event.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepOutSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  StepOutSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.stepOut();
  }
}
