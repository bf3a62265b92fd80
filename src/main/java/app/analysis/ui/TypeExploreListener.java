package app.analysis.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.TypeNode;
import t3.utils.tabfolder.support.DockManager;

/**
 * Menu action that opens the documents in which the field holds the chosen type.
 */
class TypeExploreListener extends SelectionAdapter {
	final TreeMenuAdapter owner;
	final TypeNode typeNode;

	TypeExploreListener(TreeMenuAdapter owner, TypeNode typeNode) {
		this.owner = owner;
		this.typeNode = typeNode;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ResultPage page = owner.resultPage;
		// An empty filter provider adds no value condition; the query opens in the dock of the
		// result page's shell.
		page.owner.analysisService.showField(page.result, typeNode, Optional.empty(), DockManager.forShell(page.getShell()));
	}
}
