/*
 * Viewer filter that hides document fields not marked as included while the merge page's
 * filterEnabled flag is set.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class DocumentFilter extends ViewerFilter {
	final MergeBasePage page;

	DocumentFilter(MergeBasePage page) {
		this.page = page;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (page.filterEnabled) {
			// Casts without a check, so elements must be DocumentFields when filtering is on.
			return ((app.utils.document.DocumentField) element).isIncluded();
		}
		return true;
	}
}
