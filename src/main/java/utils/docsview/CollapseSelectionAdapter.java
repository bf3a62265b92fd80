/*
 * Routes any widget selection to the view's showUpdateDialog, always passing false. The event's
 * details are never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CollapseSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showUpdateDialog(false);
  }

}
