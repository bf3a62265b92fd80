/*
 * Selection handler that ignores the event and asks the view given at construction to paste
 * documents.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteDocumentsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  PasteDocumentsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.pasteDocuments();
  }
}
