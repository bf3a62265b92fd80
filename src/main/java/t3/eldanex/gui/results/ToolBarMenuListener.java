/*
 * Handles the dropdown run item on the pipeline toolbar. The arrow part pops up the given menu,
 * and any other selection runs through the owner's controller.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class ToolBarMenuListener extends SelectionAdapter {

    final ToolBar toolBar;
    final Menu menu;
    final PipelineToolBar owner;

    ToolBarMenuListener(final PipelineToolBar owner, final ToolBar toolBar, final Menu menu) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The menu is placed at the run item's bottom-left corner, translated from toolbar to
        // screen coordinates, so it sits just under the item.
        if (event.detail == SWT.ARROW) {
            final Rectangle bounds = owner.runItem.getBounds();
            final Point point = new Point(bounds.x, bounds.y + bounds.height);
            final Point pt = toolBar.toDisplay(point);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);

        } else {
            // A click on the button body calls run with true.
            owner.controller.run(true);
        }
    }
}
