/*
 * Static helpers that hand menu and tool items to the shortcut binder and give Enter as a key
 * stroke; the class keeps no state.
 */
package t3.utils.keys;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;

/**
 * Shows shortcut keys on menu and tool items, and names common keys.
 */
public final class Shortcuts {

	private Shortcuts() {
	}

	public static KeyStroke enterKey() {
		return KeyStroke.of(SWT.CR);
	}

	/**
	 * Both item kinds go to static ShortcutBinder methods; only the tool item form also passes a
	 * text.
	 */
	public static void bind(ToolItem item, String text, ShortcutAction action) {
		ShortcutBinder.bindToolItem(item, text, action);
	}

	public static void assign(MenuItem item, ShortcutAction action) {
		ShortcutBinder.bind(item, action);
	}
}
