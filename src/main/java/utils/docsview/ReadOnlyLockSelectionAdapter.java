/*
 * Handler of a checkable tool item that sets the view's read-only state from the item's checked
 * state, then lays out the tool bar again.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ReadOnlyLockSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;
  final ToolBar bar;

  ReadOnlyLockSelectionAdapter(AbstractDocumentResultsView view, ToolBar bar) {
    this.view = view;
    this.bar = bar;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The event's widget is taken as the tool item; its checked state becomes the first argument.
    view.updateReadOnly(((ToolItem) e.widget).getSelection(), false);
    // layout(true) discards the cached sizes, so items whose look changed are measured again.
    bar.layout(true);
  }
}
