package t3.utils.keymap;

import org.eclipse.swt.events.KeyListener;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * A key listener that passes key presses to a key binder.
 */
public final class KeyListenerFactory {

	private KeyListenerFactory() {
	}

	/**
	 * Add the returned listener to a control to pass that control's keys to the binder.
	 */
	public static KeyListener create(ShortcutBinder binder) {
		return binder.keyListener();
	}
}
