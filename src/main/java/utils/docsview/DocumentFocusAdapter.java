package utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Brings the view's actions up to date with its selection when one of its document views gains the focus.
 */
class DocumentFocusAdapter extends FocusAdapter {

  final ResultsView view;

  DocumentFocusAdapter(ResultsView view) {
    this.view = view;
  }

  @Override
  public void focusGained(FocusEvent e) {
    // The focus can move between document views without the selection changing, so the actions are
    // refreshed here.
    view.onSelectionChanged();
  }
}
