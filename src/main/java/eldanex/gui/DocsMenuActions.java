/*
 * Holds the seven Document menu items that change documents, so DocsMenuOwner.updateMenuItems can
 * enable them together. Each field is set once here.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.MenuItem;

/**
 * The Document menu's items that change documents.
 */
class DocsMenuActions
{
	final MenuItem editDocument;
	final MenuItem editValue;
	final MenuItem addField;
	final MenuItem renameField;
	final MenuItem removeField;
	final MenuItem removeDocument;
	/**
	 * updateMenuItems enables this one only for a multiple selection in an editable view.
	 */
	final MenuItem removeDocuments;

	DocsMenuActions(MenuItem editDocument, MenuItem editValue, MenuItem addField, MenuItem renameField,
			MenuItem removeField, MenuItem removeDocument, MenuItem removeDocuments)
	{
		this.editDocument = editDocument;
		this.editValue = editValue;
		this.addField = addField;
		this.renameField = renameField;
		this.removeField = removeField;
		this.removeDocument = removeDocument;
		this.removeDocuments = removeDocuments;
	}
}
