/*
 * On each selection, copies the combo's current text to the clipboard through ClipboardUtils; the
 * combo is fixed at construction.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import app.utils.ClipboardUtils;

class SortMode extends SelectionAdapter {

    final Combo combo;

    SortMode(Combo combo) {
      super();
      this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
      ClipboardUtils.copyTextQuietly(combo.getText());
    }
  }
