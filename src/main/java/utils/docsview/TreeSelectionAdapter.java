package utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Tells the results view that the selection of its tree view changed.
 */
class TreeSelectionAdapter implements ISelectionChangedListener {

  final AbstractDocumentResultsView view;

  TreeSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    view.onSelectionChanged();
  }
}
