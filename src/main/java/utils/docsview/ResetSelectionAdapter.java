/*
 * Calls copyDocuments on the held DocumentActions for any widget selection. The event itself is
 * never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter extends SelectionAdapter {

  final DocumentActions actions;

  ResetSelectionAdapter(DocumentActions actions) {
    this.actions = actions;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    actions.copyDocuments();
  }

}
