package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * First page of SourceWizard when it starts at the collection; Next always leads to its collection/query page.
 */
class FirstCollectionPage extends CollectionSelectionPage {

	final SourceWizard wizard;

	FirstCollectionPage(SourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		return wizard.collectionChoicePage;
	}

	public IWizardPage getPreviousPage() {
		return null;
	}

}
