/*
 * Each selection event on the attached widget calls the wizard page's toggleSelection to toggle
 * the page's selection.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportPageToggleListener extends SelectionAdapter
{
    final ImportWizardPage wizardPage;

    ImportPageToggleListener(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizardPage.toggleSelection();
    }
}
