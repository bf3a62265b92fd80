/*
 * Selection handler that ignores the event and asks the view given at construction to follow the
 * reference.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FollowReferenceSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  FollowReferenceSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.followReference();
  }
}
