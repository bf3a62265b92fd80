package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Select a resume point": takes the listed point and its field, and locks the field widget.
 */
class SelectResumePointListener extends SelectionAdapter
{
  final IncrementalOptionsDialog owner;

  SelectResumePointListener(IncrementalOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.resumePointList.setEnabled(true);
    // The selection may be null; the previous resumeFieldName then stays.
    owner.resumePoint = owner.resumePointList.getSelection();
    if (owner.resumePoint != null) {
      owner.resumeFieldName = owner.resumePoint.getFieldValue();
    }
    // The field now comes from the resume point, so the widgets are locked.
    if (owner.fieldCombo != null) {
      owner.fieldCombo.setEnabled(false);
    }
    if (owner.fieldText != null) {
      owner.fieldText.setEnabled(false);
    }
  }
}
