package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.source.FieldSelection;
import t3.eldanex.gui.source.pages.CollectionQueryPage;

/**
 * Last page of SourceWizard when it starts at the collection; Next is disabled by returning null and Back returns to the
 * wizard's collection page.
 */
class FinalSummaryPage extends CollectionQueryPage {

	final SourceWizard wizard;

	FinalSummaryPage(SourceWizard wizard, FieldSelection selection,
			boolean showCollections, boolean loggedOn, boolean insertActions) {
		super(selection, showCollections, loggedOn, insertActions);
		this.wizard = wizard;
	}

	public IWizardPage getNextPage() {
		return null;
	}

	public IWizardPage getPreviousPage() {
		return wizard.collectionPage;
	}

}
