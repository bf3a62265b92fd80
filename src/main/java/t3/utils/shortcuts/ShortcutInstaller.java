package t3.utils.shortcuts;

import org.eclipse.swt.widgets.Control;

/**
 * Connects a {@link ShortcutBinder} to a control's key presses.
 */
public final class ShortcutInstaller {

	private ShortcutInstaller() {
	}

	public static void install(Control control, ShortcutBinder binder) {
		binder.attachTo(control);
	}
}
