/*
 * A selection on the attached widget calls the import wizard page's openSelected, which acts on
 * the entry currently chosen there.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportPageBackListener extends SelectionAdapter
{
    final ImportWizardPage wizardPage;
    ImportPageBackListener(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizardPage.openSelected();
    }
}
