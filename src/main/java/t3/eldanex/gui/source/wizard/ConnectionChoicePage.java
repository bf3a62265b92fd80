/*
 * Collection/query page of ExtendedSourceWizard whose Next and Back targets follow the action in
 * the shared wizard state.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.source.FieldSelection;
import t3.eldanex.gui.source.pages.CollectionQueryPage;

class ConnectionChoicePage extends CollectionQueryPage {

	final ExtendedSourceWizard wizard;

	ConnectionChoicePage(ExtendedSourceWizard wizard, FieldSelection selection,
			boolean showCollections, boolean loggedOn, boolean insertActions) {
		super(selection, showCollections, loggedOn, insertActions);
		this.wizard = wizard;
	}

	/**
	 * A source change ends here with no next page. For a merge, updateFields runs every time this
	 * method is queried, not only when Next is pressed.
	 */
	public IWizardPage getNextPage() {
		if (wizard.state.getAction() == SourceAction.CHANGE_SOURCE) {
			return null;
		}
		wizard.finishPage.updateFields();
		return wizard.finishPage;
	}

	public IWizardPage getPreviousPage() {
		if (wizard.state.getAction() == SourceAction.CHANGE_SOURCE) {
			return wizard.modeChoicePage;
		}
		return wizard.mergePage;
	}

}
