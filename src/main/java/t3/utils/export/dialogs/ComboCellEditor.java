/*
 * A read-only combo cell editor that opens its dropdown as soon as it is activated and ends
 * editing when the user picks an entry, so one click both shows and commits a choice.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class ComboCellEditor extends ComboBoxViewerCellEditor
{
    ComboCellEditor(Composite parent)
    {
        super(parent, SWT.READ_ONLY);
    }

    @Override
    public void activate()
    {
        super.activate();

        // This no-op default keeps the asyncExec call valid when the control is neither a Combo
        // nor a CCombo.
        Runnable makeVisibleCallback = () -> {};

        // Selecting an item calls focusLost, which makes the editor apply the value and close.
        SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> focusLost());
        if (getControl() instanceof Combo)
        {
            Combo nativeControl = (Combo)getControl();
            nativeControl.addSelectionListener(listener);
            makeVisibleCallback = () -> nativeControl.setListVisible(true);
        }
        else if (getControl() instanceof CCombo)
        {
            CCombo nativeControl = (CCombo)getControl();
            nativeControl.addSelectionListener(listener);
            makeVisibleCallback = () -> nativeControl.setListVisible(true);
        }

        // Open the dropdown list asynchronously, after the activation has finished
        Display.getCurrent().asyncExec(makeVisibleCallback);
    }
}
