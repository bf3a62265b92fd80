/*
 * Opens the editors preferences dialog on the page that matches the current view: tree, table or
 * JSON. It falls back to the colors page when none of these checks returns true.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.preferences.EditorsDialog;
import t3.utils.gui.dialogs.preferences.pages.EditorTarget;

class OpenEditorsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  OpenEditorsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Checks run in the order tree, table, JSON, so the first true check picks the page. COLORS is
    // used only when all three are false.
    EditorTarget defaultTarget;
    if (view.isTreeView()) {
      defaultTarget = EditorTarget.TREE_VIEW;
    } else if (view.isTableView()) {
      defaultTarget = EditorTarget.TABLE_VIEW;
    } else if (view.isJsonView()) {
      defaultTarget = EditorTarget.JSON_VIEW_EDITORS;
    } else {
      defaultTarget = EditorTarget.COLORS;
    }
    EditorsDialog.open(view.getShell(), defaultTarget);
  }
}
