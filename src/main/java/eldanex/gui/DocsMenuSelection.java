package eldanex.gui;

import org.eclipse.swt.widgets.MenuItem;

/**
 * The Document menu's items that only read the selected documents.
 */
class DocsMenuSelection
{
	final MenuItem viewDocument;

	/**
	 * Holds the item that stays enabled on views that cannot be edited.
	 */
	DocsMenuSelection(MenuItem viewDocument)
	{
		this.viewDocument = viewDocument;
	}
}
