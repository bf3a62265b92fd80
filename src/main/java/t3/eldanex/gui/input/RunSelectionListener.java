/*
 * Starts the owner toolbar's runner each time the widget it listens to is selected, ignoring the
 * event's details.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

  final RunToolbar owner;

  RunSelectionListener(RunToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.runner.run();
  }
}
