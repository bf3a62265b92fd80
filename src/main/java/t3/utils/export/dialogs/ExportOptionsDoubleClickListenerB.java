/*
 * Opens the export options editor when the user double-clicks the control this mouse listener is
 * attached to.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExportOptionsDoubleClickListenerB extends MouseAdapter
{
    final ExportOptionsPage page;

    ExportOptionsDoubleClickListenerB(ExportOptionsPage page)
    {
        this.page = page;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        page.editOptions();
    }
}
