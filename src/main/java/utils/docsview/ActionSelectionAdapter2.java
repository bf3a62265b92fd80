/*
 * Routes any widget selection to renameSelectedField on the held view. The event's details are
 * never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter2 extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ActionSelectionAdapter2(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.renameSelectedField();
  }
}
