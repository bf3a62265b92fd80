/*
 * Differences view that, once its results are shown, sets the owning tab's tabLevel to
 * RESULTS_TAB; this lets the tab's page-traversal methods move between result sections.
 */
package app.compare.results;

import org.eclipse.swt.widgets.Composite;

import t3.compare.results.views.DocPairsBase;
import utils.docsview.DocsViewMode;
import t3.utils.gui.TabLevel;

class ComparisonDocsView extends DocPairsBase {
    final CompareResultsTab tab;

    ComparisonDocsView(CompareResultsTab tab, Composite parent, DocsViewMode mode, boolean editable, boolean showContextMenu) {
        super(parent, mode, editable, showContextMenu);
        this.tab = tab;
    }

    @Override
    public void onResultsShown() {
        this.tab.tabLevel = TabLevel.RESULTS_TAB;
    }
}
