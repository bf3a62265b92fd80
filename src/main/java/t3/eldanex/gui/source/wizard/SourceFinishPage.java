package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Final merge page of SourceWizard; it has no successor and Back returns to the collection/query page.
 */
class SourceFinishPage extends FinishBasePage {

	final SourceWizard wizard;

	SourceFinishPage(SourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	/**
	 * Null means there is no Next page, so the wizard can only finish from here.
	 */
	public IWizardPage getNextPage() {
		return null;
	}

	/**
	 * Read on each call, so Back goes to whatever page the wizard holds at that moment.
	 */
	public IWizardPage getPreviousPage() {
		return wizard.collectionChoicePage;
	}

}
