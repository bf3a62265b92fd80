/*
 * Merge page of SourceWizard: Back returns to the mode page and Next goes to the collection/query
 * page.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class SourceMergePage extends MergeBasePage {

	final SourceWizard wizard;

	SourceMergePage(SourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		return wizard.collectionChoicePage;
	}

	public IWizardPage getPreviousPage() {
		return wizard.modeChoicePage;
	}

}
