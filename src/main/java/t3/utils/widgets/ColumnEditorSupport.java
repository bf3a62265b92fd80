/*
 * Supplies an editor body as a child Composite of the viewer's own control.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class ColumnEditorSupport extends EditorSupportBase {


  public ColumnEditorSupport(ColumnViewer viewer) {
    super(viewer);
  }

  /**
   * Requires the viewer's control to be a Composite because of the cast. The body fills and grabs
   * horizontal space but not vertical, and is centered vertically.
   */
  @Override
  protected Composite createControl() {

    final Composite body = new Composite(
        (Composite) this.getViewer().getControl(), SWT.NONE);

    final GridData spanBoth =
        GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();
    body.setLayoutData(spanBoth);
    return body;
  }
}
