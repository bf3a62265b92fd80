package utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Tells the results view that the selection of its table view changed.
 */
class TableSelectionAdapter implements ISelectionChangedListener {

  final AbstractDocumentResultsView view;

  TableSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // The event is not passed on; the view gets no detail of what changed.
    view.onSelectionChanged();
  }
}
