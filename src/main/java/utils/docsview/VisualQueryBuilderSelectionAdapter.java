/*
 * Selection listener that toggles the visual query builder of its results view each time it is
 * selected.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class VisualQueryBuilderSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  VisualQueryBuilderSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.toggleQueryBuilder();
  }
}
