/*
 * Handles clicks on the "Copy colors from" drop-down tool item by opening a pop-up menu with one
 * entry per copy source, in list order.
 */
package t3.utils.gui.colorscheme;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class CopyFromMenuListener extends SelectionAdapter {

    final Composite shell;
    final ColorSchemeEditor owner;

    CopyFromMenuListener(ColorSchemeEditor owner, Composite shell) {
        this.owner = owner;
        this.shell = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Menu menu = new Menu(shell.getShell(), SWT.POP_UP);
        for (ColorSource source : (List<ColorSource>) owner.copySources) {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(source.getTitle());
            item.addSelectionListener(new CopySourceListener(this, source));
        }
        menu.setVisible(true);
    }
}
