/*
 * Applies the chosen copy source to the editor. The scheme supplier is called at click time, and
 * its options overwrite every row through applyScheme.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySourceListener extends SelectionAdapter {

    final ColorSource source;
    final CopyFromMenuListener owner;

    CopySourceListener(CopyFromMenuListener owner,
                               ColorSource source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.owner.applyScheme((ColorScheme) source.getScheme().get());
    }
}
