/*
 * Extends the JFace combo cell editor so that activation either pops the list open or just focuses
 * the field.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class ComboCellEditor extends ComboBoxCellEditor {

      public ComboCellEditor(Composite parent, String[] items, int style) {
        super(parent, items, style);
      }

      /**
       * Both actions start as no-ops, so a control that is neither Combo nor CCombo gets no
       * listener and nothing visible happens. With the read-only style the drop-down list is
       * opened; otherwise the editable field only takes focus. Either action runs later via
       * asyncExec on the current display, after activate has returned.
       */
      @Override
      public void activate() {

        Runnable r = () -> {};
        Runnable t = () -> {};
        ComboSelectionListener listener = new ComboSelectionListener(this);
        Control control = getControl();
        if (control instanceof Combo) {
          Combo combo = ((Combo) control);
          combo.addSelectionListener(listener);
          r = () -> combo.setListVisible(true);
          t = combo::setFocus;
        }
        else if (control instanceof CCombo) {
          CCombo combo = ((CCombo) control);
          combo.addSelectionListener(listener);
          r = () -> combo.setListVisible(true);
          t = combo::setFocus;
        }
        if ((getStyle() & SWT.READ_ONLY) == SWT.READ_ONLY) {
          Display.getCurrent().asyncExec(r);
        }
        else {
          Display.getCurrent().asyncExec(t);
        }
      }
    }
