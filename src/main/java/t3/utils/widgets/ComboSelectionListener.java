package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Applies the value of a {@link ComboCellEditor} as soon as an entry is picked from its list, as pressing Enter
 * does.
 */
class ComboSelectionListener extends SelectionAdapter {

    final ComboCellEditor owner;

    ComboSelectionListener(ComboCellEditor owner) {
      this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Fires DefaultSelection on the combo, so the listeners that handle Enter apply the value.
      e.widget.notifyListeners(SWT.DefaultSelection, new Event());
    }
  }
