/*
 * Mouse handler that forwards every double-click to the owning ReloadableTab's onDoubleClick,
 * ignoring the event details.
 */
package app.compare.results;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TabDoubleClickListener extends MouseAdapter {
    final ReloadableTab owner;

    TabDoubleClickListener(ReloadableTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.onDoubleClick();
    }
}
