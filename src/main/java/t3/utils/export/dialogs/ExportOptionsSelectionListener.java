/*
 * Any selection event on the attached widget, such as a button press, opens the export page's
 * options editor.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportOptionsSelectionListener extends SelectionAdapter
{
    final ExportOptionsPage page;

    ExportOptionsSelectionListener(ExportOptionsPage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        page.editOptions();
    }
}
