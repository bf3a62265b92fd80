/*
 * Runs the DropArea's current clickAction on selection. The field is read at click time, so a
 * later assignment takes effect, and null means no action.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter
{
  final DropArea target;
  RunnableSelectionListener(DropArea target)
  {
    this.target = target;
  }
  @Override
  public void widgetSelected(SelectionEvent arg0)
  {
    if (target.clickAction != null)
      target.clickAction.run();
  }
}
