/*
 * Double-clicking the control this listener is attached to opens the export page's currently
 * selected entry through openSelected.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExportOptionsPageDoubleClickListener extends MouseAdapter
{
    final ExportOptionsPage page;

    ExportOptionsPageDoubleClickListener(ExportOptionsPage page)
    {
        this.page = page;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        page.openSelected();
    }
}
