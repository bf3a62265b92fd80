/*
 * Base editing support that enables every cell but never supplies a cell editor.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public abstract class EditingSupportBase extends EditingSupport {


  public EditingSupportBase(ColumnViewer viewer) {
    super(viewer);
  }

  protected abstract void prepare(Object element);

  /**
   * Runs the subclass prepare hook, then returns null, which in JFace means no cell editor is
   * activated for the element.
   */
  @Override
  protected CellEditor getCellEditor(Object element) {
    prepare(element);
    return null;
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;
  }

  @Override
  protected Object getValue(Object element) {
    return null;
  }

  @Override
  protected void setValue(Object element, Object value) {

  }
}
