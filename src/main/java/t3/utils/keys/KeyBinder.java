package t3.utils.keys;

import org.eclipse.swt.widgets.Control;

import t3.utils.shortcuts.ShortcutBinder;

/**
 * Connects a key binder to a control's key presses.
 */
public final class KeyBinder {

	private KeyBinder() {
	}

	public static void attach(Control control, ShortcutBinder binder) {
		binder.attachTo(control);
	}
}
