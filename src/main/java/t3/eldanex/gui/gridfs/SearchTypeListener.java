/*
 * Keeps the tab's searchType in step with the combo by mapping the selected index i to
 * MappingTable.values()[i], then updates the search control.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Switches the search field to the type chosen in the search type combo.
 */
class SearchTypeListener extends SelectionAdapter {

    final GridFsViewTab tab;
    final Combo combo;

    SearchTypeListener(GridFsViewTab tab, Combo combo) {
        this.tab = tab;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int index = combo.getSelectionIndex();
        // An index of -1 (nothing selected) or one past the last constant leaves the search type
        // unchanged.
        if (index < 0 || index >= MappingTable.values().length)
            return;
        tab.searchType = MappingTable.values()[index];
        tab.updateSearchControl();
    }
}
