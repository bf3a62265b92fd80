package app.compare.results;

import org.eclipse.swt.widgets.Composite;

import t3.compare.results.views.MultipleMatchesBase;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.CheckableItem;

/**
 * The multiple matches page of a comparison results tab; focusing it moves page traversal to the
 * result pages.
 */
class EditorSupportBase extends MultipleMatchesBase {
    final CompareResultsTab tab;

    EditorSupportBase(CompareResultsTab tab, ServerConnection sourceConnection, ServerConnection targetConnection, Composite parent, CheckableItem owner) {
        super(sourceConnection, targetConnection, parent);
        this.tab = tab;
        // Set on every focus-in, whether by click or traversal, so the next page traversal moves
        // between the result pages.
        addListener(org.eclipse.swt.SWT.FocusIn, e -> tab.tabLevel = t3.utils.gui.TabLevel.RESULTS_TAB);
    }
}
