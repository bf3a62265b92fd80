/*
 * Double-clicking the attached control calls the import wizard page's openSelected, acting on the
 * page's current selection.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ImportPageDoubleClickListenerB extends MouseAdapter
{
    final ImportWizardPage wizardPage;

    ImportPageDoubleClickListenerB(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        wizardPage.openSelected();
    }
}
