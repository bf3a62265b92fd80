package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns incremental execution on when the enable radio is selected.
 */
class EnableIncrementalListener extends SelectionAdapter
{
  final IncrementalOptionsDialog owner;

  EnableIncrementalListener(IncrementalOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // This listener only ever enables it; it never sets it to false.
    owner.setIncrementalEnabled(true);
  }
}
