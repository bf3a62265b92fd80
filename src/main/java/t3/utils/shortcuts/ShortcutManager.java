/*
 * Static shortcuts over ShortcutBinder: an action's first key becomes a menu item's accelerator or
 * the bracketed suffix of a tool item's tooltip, and enterKey gives the stroke for SWT.CR with no
 * modifiers.
 */
package t3.utils.shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;

/**
 * Shows shortcut keys on menu and tool items, and names common keys.
 */
public final class ShortcutManager {

	private ShortcutManager() {
	}

	public static KeyStroke enterKey() {
		return KeyStroke.of(SWT.CR);
	}

	public static void setAccelerator(MenuItem item, ShortcutAction action) {
		ShortcutBinder.bind(item, action);
	}

	public static void setToolTip(ToolItem item, String text, ShortcutAction action) {
		ShortcutBinder.bindToolItem(item, text, action);
	}
}
