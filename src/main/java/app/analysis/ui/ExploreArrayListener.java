/*
 * Keeps the menu adapter and the chosen tree item; a click casts the item to AnalysisNode, so any
 * other item fails only at click time, and opens its documents with no filter in the page shell's
 * dock.
 */
package app.analysis.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.AnalysisNode;
import t3.utils.tabfolder.support.DockManager;

/**
 * Menu action that opens the documents holding the chosen node.
 */
class ExploreArrayListener extends SelectionAdapter {
	final TreeMenuAdapter owner;
	final Object item;

	ExploreArrayListener(TreeMenuAdapter owner, Object item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ResultPage page = owner.resultPage;
		page.owner.analysisService.showField(page.result, (AnalysisNode) item, Optional.empty(),
				DockManager.forShell(page.getShell()));
	}
}
