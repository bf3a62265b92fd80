/*
 * Selection listener for the disable radio of the incremental options dialog; on each selection
 * event it calls setIncrementalEnabled(false), which updates both radios and the resume panel.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableIncrementalListener extends SelectionAdapter
{
  final IncrementalOptionsDialog owner;

  DisableIncrementalListener(IncrementalOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.setIncrementalEnabled(false);
  }
}
