/*
 * Last page of ExtendedSourceWizard's merge path: Next is disabled by returning null and Back
 * returns to the collection/query page.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeFinishPage extends FinishBasePage {

	final ExtendedSourceWizard wizard;

	MergeFinishPage(ExtendedSourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		return null;
	}

	public IWizardPage getPreviousPage() {
		return wizard.collectionPage;
	}

}
