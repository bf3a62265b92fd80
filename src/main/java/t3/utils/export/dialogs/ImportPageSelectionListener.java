/*
 * Forwards each selection event from the attached widget to the wizard page's onSelectionChanged,
 * so the page reacts to the new choice.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportPageSelectionListener extends SelectionAdapter
{
    final ImportWizardPage wizardPage;

    ImportPageSelectionListener(ImportWizardPage wizardPage)
    {
        this.wizardPage = wizardPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizardPage.onSelectionChanged();
    }
}
