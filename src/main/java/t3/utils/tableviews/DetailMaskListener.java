package t3.utils.tableviews;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DetailMaskListener implements Listener {

  @SuppressWarnings("unused")
  final TableViewerHost host;

  DetailMaskListener(TableViewerHost host) {
    this.host = host;
  }

  // Clears the hot (hover) state so the item is not drawn highlighted
  @Override
  public void handleEvent(Event arg0) {
    // Only the HOT bit is cleared; every other bit in the detail mask is kept.
    arg0.detail &= ~SWT.HOT;
  }

}
