/*
 * Collection/query page of SourceWizard whose Next and Back targets depend on the action held in
 * the shared wizard state.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.source.FieldSelection;
import t3.eldanex.gui.source.pages.CollectionQueryPage;

class CollectionChoicePage extends CollectionQueryPage {

	final SourceWizard wizard;

	CollectionChoicePage(SourceWizard wizard, FieldSelection selection,
			boolean showCollections, boolean loggedOn, boolean insertActions) {
		super(selection, showCollections, loggedOn, insertActions);
		this.wizard = wizard;
	}

	/**
	 * Returning null for a source change makes this the last page, so Next is disabled; a merge
	 * continues to the finish page.
	 */
	public IWizardPage getNextPage() {
		if (wizard.state.getAction() == SourceAction.CHANGE_SOURCE) {
			return null;
		}
		return wizard.finishPage;
	}

	public IWizardPage getPreviousPage() {
		if (wizard.state.getAction() == SourceAction.CHANGE_SOURCE) {
			return wizard.collectionPage;
		}
		return wizard.mergePage;
	}

	/**
	 * Calls updateFields on the finish page before the inherited Next handling, while this page is
	 * still the current one.
	 */
	@Override
	public boolean nextPressed() {
		wizard.finishPage.updateFields();
		return super.nextPressed();
	}

}
