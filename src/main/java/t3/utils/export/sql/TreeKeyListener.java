package t3.utils.export.sql;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keeps the toolbar's enabled items in step when keys move the tree's selection.
 */
class TreeKeyListener extends KeyAdapter
{
    final ExportDialog owner;

    TreeKeyListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // Runs on key release, so the selection has already moved when the toolbar is updated.
        owner.refreshToolbar();
    }
}
