package eldanex.gui;

import t3.utils.tabfolder.support.DockTabItem;
import utils.docsview.AbstractDocumentResultsView;
import utils.docsview.SelectionState;

/**
 * The owner of the Document menu: finds the results view of the selected tab and enables the menu's items as
 * that view's selection allows.
 */
class DocsMenuOwner
{
	final MainWindow appWindow;

	DocsMenuOwner(MainWindow appWindow)
	{
		this.appWindow = appWindow;
	}

	/**
	 * The results view of the selected tab, or null when that tab shows none.
	 */
	AbstractDocumentResultsView getActiveView()
	{
		// The main folder can be null. Then there is no selected tab and no view.
		DockTabItem tab = appWindow.getMainFolder() == null ? null : appWindow.getMainFolder().getSelectedDTab();
		if (tab != null && tab.getControl() instanceof AbstractDocumentResultsView)
		{
			return (AbstractDocumentResultsView) tab.getControl();
		}
		return null;
	}

	/**
	 * The items that only read the selection follow the state; those that change documents also need an
	 * editable view.
	 */
	void updateMenuItems(DocsMenuActions actions, DocsMenuSelection selection, SelectionState state, boolean editable)
	{
		// View Document ignores editable, so it stays enabled on views that cannot be edited.
		selection.viewDocument.setEnabled(state.canViewDocument());
		actions.editDocument.setEnabled(editable && state.canEditDocument());
		actions.editValue.setEnabled(editable && state.canEditValue());
		actions.addField.setEnabled(editable && state.canAddField());
		actions.renameField.setEnabled(editable && state.canRenameField());
		actions.removeField.setEnabled(editable && state.canRemoveField());
		actions.removeDocument.setEnabled(editable && state.canDeleteDocument());
		// Remove Documents needs a multiple selection; a single selected document leaves it
		// disabled.
		actions.removeDocuments.setEnabled(editable && state.isMultipleSelection());
	}
}
