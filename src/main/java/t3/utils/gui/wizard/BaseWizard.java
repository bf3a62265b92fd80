package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A JFace wizard whose subclasses add their pages with {@link #addWizardPage} or {@link #registerPage}.
 */
public abstract class BaseWizard extends Wizard {

	/**
	 * Both methods only call addPage; pages are shown in the order they are added.
	 */
	protected void addWizardPage(IWizardPage page) {
		addPage(page);
	}

	protected void registerPage(IWizardPage page) {
		addPage(page);
	}

	/**
	 * Finishing only closes the dialog; the opener reads the wizard's result afterwards.
	 */
	@Override
	public boolean performFinish() {
		// Always true, so Finish always closes the dialog.
		return true;
	}
}
