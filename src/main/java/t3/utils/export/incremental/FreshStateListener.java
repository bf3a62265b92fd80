package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Start from a fresh state": drops the chosen resume point and makes the field editable again.
 */
class FreshStateListener extends SelectionAdapter
{
  final IncrementalOptionsDialog owner;

  FreshStateListener(IncrementalOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.resumePoint = null;
    // Either widget can be null; only the ones that exist are re-enabled.
    if (owner.fieldCombo != null) {
      owner.fieldCombo.setEnabled(true);
    }
    if (owner.fieldText != null) {
      owner.fieldText.setEnabled(true);
    }
    // The list stays disabled until SelectResumePointListener enables it.
    owner.resumePointList.setEnabled(false);
  }
}
