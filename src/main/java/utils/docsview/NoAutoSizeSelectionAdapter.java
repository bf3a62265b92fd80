package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ColorMenuItem;

class NoAutoSizeSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  NoAutoSizeSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (((ColorMenuItem) e.getSource()).getSelection()) {
      // Only an item turning on sets the mode; turning it off changes nothing.
      view.setAutoSizeMode(ViewMode.OFF);
    }
  }
}
