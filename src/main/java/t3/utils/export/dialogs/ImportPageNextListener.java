/*
 * A selection event on the attached widget advances the import wizard by calling goNext on its
 * page.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportPageNextListener extends SelectionAdapter
{
    final ImportWizardPage wizardPage;

    ImportPageNextListener(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizardPage.goNext();
    }
}
