/*
 * Double-clicking the attached control calls the import wizard page's editOptions to open its
 * options editor.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ImportPageDoubleClickListener extends MouseAdapter
{
    final ImportWizardPage wizardPage;

    ImportPageDoubleClickListener(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        wizardPage.editOptions();
    }
}
