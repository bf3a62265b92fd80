/*
 * Shows or hides the embedded fields of the selected column, according to the action the current
 * selection state reports.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEmbeddedFieldsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ToggleEmbeddedFieldsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // An absent action becomes null; then, as for any other action, neither branch runs and the
    // click does nothing.
    EmbeddedFieldsAction action = view.getSelectionState().getEmbeddedFieldsAction().orElse(null);
    if (action == EmbeddedFieldsAction.COLLECTION_SHOW_EMBEDDED_FIELDS) {
      view.showEmbeddedFields();
    } else if (action == EmbeddedFieldsAction.COLLECTION_HIDE_EMBEDDED_FIELDS) {
      view.hideEmbeddedFields();
    }
  }
}
