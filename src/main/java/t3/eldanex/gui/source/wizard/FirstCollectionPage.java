package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * First page of SourceWizardVariant; Next always leads to its collection/query page.
 */
class FirstCollectionPage extends CollectionSelectionPage {

	final SourceWizardVariant wizard;

	FirstCollectionPage(SourceWizardVariant wizard, WizardState state) {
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
