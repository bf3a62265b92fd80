package t3.utils.shortcuts;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Connects a {@link ShortcutBinder} to a control's key presses.
 */
public final class ShortcutListeners {

	private ShortcutListeners() {
	}

	public static KeyListener keyListener(ShortcutBinder binder) {
		return binder.keyListener();
	}

	public static void install(Control control, ShortcutBinder binder) {
		binder.attachTo(control);
	}
}
