/*
 * Routes SourceWizard's collection selection page: Next goes to the wizard's collection/query page
 * and Back to its mode page.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class ChangeCollectionPage extends CollectionSelectionPage {

	final SourceWizard wizard;

	ChangeCollectionPage(SourceWizard wizard, WizardState state) {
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
