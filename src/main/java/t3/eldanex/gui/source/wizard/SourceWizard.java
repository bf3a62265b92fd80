/*
 * Wizard that either replaces the current source or merges another collection, with every page
 * sharing one WizardState. Each page chooses its neighbours from the action. A change runs mode
 * page, collection selection page, then collection/query page. A merge runs mode page, merge page,
 * collection/query page, then finish page. canFinish allows finishing only on the last page of the
 * active path once that page is complete.
 */
package t3.eldanex.gui.source.wizard;

import t3.eldanex.gui.fieldtree.AbstractSourceNode;
import t3.eldanex.gui.fieldtree.CollectionTreeNode;
import t3.eldanex.gui.source.FieldSelection;
import t3.eldanex.gui.source.pages.CollectionQueryPage;
import t3.utils.connman.ServerConnection;
import app.utils.document.Document2;
import t3.utils.gui.wizard.BaseWizard;

/**
 * The wizard to change or augment the current source.
 */
public class SourceWizard extends BaseWizard {

	/**
	 * Built by the five-argument constructor, so its merge connection, name and target stay null.
	 */
	WizardState state;

	SourceModePage modeChoicePage;
	CollectionSelectionPage collectionPage;
	CollectionQueryPage collectionChoicePage;
	MergeBasePage mergePage;
	FinishBasePage finishPage;



	public SourceWizard(Document2 source, AbstractSourceNode targetCollection, ServerConnection connection, String sourceName,
			String collectionName) {
		// This WizardState constructor gives new, default source details.
		this.state = new WizardState(source, targetCollection, connection, sourceName, collectionName);
	}
	

	@Override
	public void addPages() {
		// Options for changing or merging source
		modeChoicePage = new WizardStartPage(this, state);
		addWizardPage(modeChoicePage);
		
		// The standard collection page
		collectionPage = new ChangeCollectionPage(this, state);
		addWizardPage(collectionPage);

		// Only show merge page if we are connected
		if (state.getConnection() != null) {
			mergePage = new SourceMergePage(this, state);
			addWizardPage(mergePage);
		}

		// The standard collection/query page
		collectionChoicePage = new CollectionChoicePage(this, state.getSelection(), false, true, true);
		addWizardPage(collectionChoicePage);

		finishPage = new SourceFinishPage(this, state);
		addWizardPage(finishPage);
		
	}
	
	@Override
	public boolean canFinish() {

		// Example: the change action with collectionChoicePage current and complete gives true;
		// the merge action on any page but a complete finish page gives false.
		return (state.getAction() == SourceAction.CHANGE_SOURCE && collectionChoicePage.equals(getContainer().getCurrentPage())
				&& collectionChoicePage.isPageComplete())
				|| (state.getAction() == SourceAction.MERGE && getContainer().getCurrentPage().equals(finishPage) && finishPage.isPageComplete());
	}
	
	public SourceAction getAction() {
		return state.getAction();
	}

	public CollectionTreeNode getMergeCollection() {
		return state.getMergeCollection();
	}

	public FieldSelection getPageSelection() {
		return state.getSelection();
	}

	public SourceDetails getSourceDetails() {
		return state.getSourceDetails();
	}

	public FieldSelection getSelection() {
		return state.getSelection();
	}

	@Override
	public String getWindowTitle() {
		return "Change/Merge source";
	}
}
