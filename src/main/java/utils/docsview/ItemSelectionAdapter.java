/*
 * On a selection, resets the view layout and applies the combo's page-size text when an entry is
 * selected. It then reloads the page at the current offset and size.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Platform;

class ItemSelectionAdapter extends SelectionAdapter {

  // On Windows the first selection event does not change the page.
  boolean skipNextUpdate = Platform.isWindows();
  final AbstractDocumentResultsView view;

  ItemSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.resetLayout();
    // A selection index of -1 means nothing is selected in the combo, so applyPageSizeText is
    // skipped.
    if (view.pageSizeCombo.getSelectionIndex() >= 0) {
      view.applyPageSizeText(true);
    }
    // On Windows the first event only resets the layout and applies the size. Every later event
    // also calls changePage.
    if (!skipNextUpdate) {
      view.changePage(view.pageOffset, view.pageSize);
    } else {
      skipNextUpdate = false;
    }
  }
}
