/*
 * Passes every key press on the field tree straight to the key action map, which decides what each
 * binding does; nothing else happens here.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.keymap.KeyActionMap;

/**
 * Runs the field tree's key bindings.
 */
class KeyMapListener extends KeyAdapter
{
    final ExportDialog owner;
    private final KeyActionMap keyMap;

    KeyMapListener(ExportDialog owner, KeyActionMap keyMap)
    {
        this.owner = owner;
        this.keyMap = keyMap;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        keyMap.handle(e);
    }
}
