/*
 * First page of ExtendedSourceWizard: Back is disabled, and Next goes to the collection/query page
 * for a change or the merge page for a merge.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class ModeChoicePage extends SourceModePage {

	final ExtendedSourceWizard wizard;

	ModeChoicePage(ExtendedSourceWizard wizard, WizardState state) {
		super(state);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		if (wizard.state.getAction() == SourceAction.CHANGE_SOURCE) {
			return wizard.collectionPage;
		}
		return wizard.mergePage;
	}

	public IWizardPage getPreviousPage() {
		return null;
	}

}
