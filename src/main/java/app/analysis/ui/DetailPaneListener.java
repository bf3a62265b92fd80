package app.analysis.ui;

import t3.analysis.model.AnalysisNode;
import t3.analysis.ui.detail.DetailPane;

/**
 * Opens the documents of the node the detail pane shows.
 */
class DetailPaneListener implements DetailPane.Listener {
	final ResultPage owner;

	DetailPaneListener(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public void exploreNode(AnalysisNode node) {
		// Takes the same path as a double-click in the result tree.
		owner.onSelectionChanged();
	}
}
