package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes a click on the check button of a {@link TriStateCheckbox} into its three-state toggle.
 */
class CheckState extends SelectionAdapter {

    final TriStateCheckbox owner;

    CheckState(TriStateCheckbox owner) {
      this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Every selection of the button goes to the owner's toggle; the event itself is not used.
      owner.toggle();
    }
  }
