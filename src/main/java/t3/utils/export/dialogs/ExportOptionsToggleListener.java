/*
 * Copies the header checkbox state into the export options, then updates the header display and
 * the page's state, in that order.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportOptionsToggleListener extends SelectionAdapter
{
    final ExportOptionsPage page;

    ExportOptionsToggleListener(ExportOptionsPage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        page.exportOptions.hasHeader = page.headerCheckbox.getSelection();
        page.updateHeader();
        page.updateState();
    }
}
