/*
 * Focus handler that, when the control it watches loses focus, asks the view to apply its
 * page-size text, passing true.
 */
package utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PageSizeFocusAdapter extends FocusAdapter {

  final AbstractDocumentResultsView view;

  PageSizeFocusAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void focusLost(FocusEvent e) {
    view.applyPageSizeText(true);
  }
}
