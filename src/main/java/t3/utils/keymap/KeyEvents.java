/*
 * Builds key strokes for common keys; enter has no modifiers.
 */
package t3.utils.keymap;

import org.eclipse.swt.SWT;

/**
 * Names common keys.
 */
public final class KeyEvents {

	private KeyEvents() {
	}

	public static KeyStroke enter() {
		return KeyStroke.of(SWT.CR);
	}
}
