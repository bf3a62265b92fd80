/*
 * Adapts a CellEditingSupport to JFace's EditingSupport, passing each callback straight to the
 * wrapped editor and giving it the host's parent widget when a cell editor is built.
 */
package t3.utils.tableviews;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.telemetry.TelemetryLogger;

class ColumnEditingSupport extends EditingSupport {

  final CellEditingSupport editor;

  final TableViewerHost     host;

  ColumnEditingSupport(TableViewerHost host, ColumnViewer viewer, CellEditingSupport editor) {
    super(viewer);
    this.host = host;
    this.editor = editor;
  }

  @Override
  protected CellEditor getCellEditor(Object arg0) {
    CellEditor edit = editor.getCellEditor(arg0, host.parent);
    // Telemetry records an edit start only for a non-null editor; null means no edit begins.
    if (edit != null) TelemetryLogger.INSTANCE.logInlineEditStarted();
    return edit;
  }

  @Override
  protected boolean canEdit(Object arg0) {
    return editor.canEdit(arg0);
  }

  @Override
  protected Object getValue(Object arg0) {
    return editor.getValue(arg0);
  }

  @Override
  protected void setValue(Object arg0, Object arg1) {
    editor.setValue(arg0, arg1);
  }

}
