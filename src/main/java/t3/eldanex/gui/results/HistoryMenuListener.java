/*
 * Handles clicks on the history dropdown tool item of the stage controller's toolbar. The arrow
 * part opens the history menu, and the button body opens history or reports that the feature is
 * unavailable.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

class HistoryMenuListener extends SelectionAdapter {

    final Menu historyMenu;
    final StageController controller;

    HistoryMenuListener(final StageController controller, final Menu historyMenu) {
        this.controller = controller;
        this.historyMenu = historyMenu;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        // The menu is anchored at the bottom-left corner of the history item. That corner is
        // converted from toolbar to screen coordinates so the menu drops just below the item.
        if (se.detail == SWT.ARROW) {
            final Rectangle handle = controller.historyItem.getBounds();
            final Point pt = new Point(handle.x, handle.y + handle.height);
            final Point displayPt = controller.toolBar.toDisplay(pt);
            historyMenu.setLocation(displayPt.x, displayPt.y);
            historyMenu.setVisible(true);

        } else {

            // History opens only when the saved-queries-and-history feature is enabled for the
            // controller's shell. Otherwise the controller shows its unavailable notice.
            if (AppEnvironment.isFeatureEnabled(controller.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                controller.showHistory();

            } else {
                controller.showFeatureUnavailable();
            }
        }
    }
}
