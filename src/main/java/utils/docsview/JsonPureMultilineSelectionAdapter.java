/*
 * Handler of a checkable menu item that stores JSON_PURE_MULTILINE as the "jsonFormat" application
 * setting when the item is switched on; the view is not used.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;
import t3.utils.gui.ColorMenuItem;
import t3.utils.settings.AppSettings;

class JsonPureMultilineSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  JsonPureMultilineSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Acting only on selection keeps the item being switched off from overwriting the choice of
    // the item switched on.
    if (((ColorMenuItem) e.getSource()).getSelection()) {
      AppSettings.getInstance().set("jsonFormat", ExportFormat.JSON_PURE_MULTILINE.name());
    }
  }
}
