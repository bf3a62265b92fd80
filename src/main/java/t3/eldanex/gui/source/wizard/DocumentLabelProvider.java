/*
 * Column label provider that shows a document field's name and an empty label for any other
 * element.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DocumentLabelProvider extends ColumnLabelProvider {
	final MergeBasePage page;

	DocumentLabelProvider(MergeBasePage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof app.utils.document.DocumentField) {
			return ((app.utils.document.DocumentField) element).getName();
		}
		return "";
	}
}
