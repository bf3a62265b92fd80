package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Editing support whose cell editor is a control the subclass builds; the subclass reads and writes the value.
 */
public abstract class EditorSupportBase extends EditingSupport {

  protected EditorSupportBase(ColumnViewer viewer) {
    super(viewer);
  }

  protected abstract Control createControl();

  /** Shows the value being edited in the control. */
  protected abstract void showValue(Control control, Object value);

  /** The value the user has entered in the control. */
  protected abstract Object readValue(Control control);

  @Override
  protected CellEditor getCellEditor(Object element) {
    return new CellEditor((Composite) getViewer().getControl()) {
      @Override
      protected Control createControl(Composite parent) {
        return EditorSupportBase.this.createControl();
      }

      @Override
      protected Object doGetValue() {
        return readValue(getControl());
      }

      @Override
      protected void doSetFocus() {
        getControl().setFocus();
      }

      @Override
      protected void doSetValue(Object value) {
        showValue(getControl(), value);
      }
    };
  }
}
