package t3.utils.export.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * In the filter box, Escape clears the filter and the down arrow moves to the field tree.
 */
class FilterKeyListener extends KeyAdapter
{
    final ExportDialog owner;

    FilterKeyListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Escape only clears the filter; the down arrow hands focus to the tree so the keyboard
        // can leave the box.
        if (e.keyCode == SWT.ESC) {
            owner.clearFilter();
        } else if (e.keyCode == SWT.ARROW_DOWN) {
            owner.fieldTree.getTree().setFocus();
        }
    }
}
