/*
 * Wizard that either replaces the current source or merges another collection into it, with every
 * page sharing one WizardState. Each page chooses its neighbours from the selected action. A
 * change runs mode page then collection/query page; a merge runs mode, merge, collection/query,
 * then finish page. Finishing is allowed only on the last page of the active path, once that page
 * is complete.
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
public class ExtendedSourceWizard extends BaseWizard {

	/**
	 * Created in the constructor, so it exists before addPages hands it to the pages.
	 */
	WizardState state;

	SourceModePage modeChoicePage;
	CollectionQueryPage collectionPage;
	MergeBasePage mergePage;
	FinishBasePage finishPage;

	public ExtendedSourceWizard(Document2 source, AbstractSourceNode targetCollection, ServerConnection connection, String sourceName,
			String collectionName, ServerConnection mergeConnection, String mergeName, String mergeTarget) {
		// Uses the eight-argument WizardState constructor, which builds the source details from
		// the merge target.
		this.state = new WizardState(source, targetCollection, connection, sourceName, collectionName, mergeConnection, mergeName, mergeTarget);
	}
	

	@Override
	public void addPages() {
		// Options for changing or merging source
		modeChoicePage = new ModeChoicePage(this, state);
		addWizardPage(modeChoicePage);

		// Only show merge page if we are connected
		if (state.getConnection() != null) {
			mergePage = new ExtendedMergePage(this, state);
			addWizardPage(mergePage);
		}

		// The standard collection/query page
		collectionPage = new ConnectionChoicePage(this, state.getSelection(), false, true, true);
		addWizardPage(collectionPage);

		finishPage = new MergeFinishPage(this, state);
		addWizardPage(finishPage);

	}
	
	@Override
	public boolean canFinish() {

		// Example: with the change action on a complete collection page this gives true; with the
		// merge action it is true only on a complete finish page.
		return (getAction() == SourceAction.CHANGE_SOURCE && collectionPage.equals(getContainer().getCurrentPage())
				&& collectionPage.isPageComplete())
				|| (getAction() == SourceAction.MERGE && getContainer().getCurrentPage().equals(finishPage) && finishPage.isPageComplete());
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
