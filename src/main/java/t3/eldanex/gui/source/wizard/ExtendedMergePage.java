/*
 * Merge page of ExtendedSourceWizard: Back returns to the mode page and Next leads to the
 * collection/query page.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class ExtendedMergePage extends MergeBasePage {

	final ExtendedSourceWizard wizard;

	ExtendedMergePage(ExtendedSourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		return wizard.collectionPage;
	}

	public IWizardPage getPreviousPage() {
		return wizard.modeChoicePage;
	}

}
