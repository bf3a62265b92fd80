package t3.utils.keys;

import org.eclipse.swt.events.KeyListener;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * A key listener that passes key presses to a key binder.
 */
public final class KeyHandlers {

	private KeyHandlers() {
	}

	public static KeyListener keyListener(ShortcutBinder binder) {
		return binder.keyListener();
	}
}
