/*
 * Applies CopyMode.VALUE to the held ValuesTarget on any widget selection. The event's details are
 * never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowValuesSelectionAdapter extends SelectionAdapter {

  final ValuesTarget target;

  ShowValuesSelectionAdapter(ValuesTarget target) {
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    target.apply(CopyMode.VALUE);
  }
}
