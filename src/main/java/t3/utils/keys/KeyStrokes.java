/*
 * Gives the Enter key as a key stroke built from SWT's carriage-return character.
 */
package t3.utils.keys;

import org.eclipse.swt.SWT;

import t3.utils.keymap.KeyStroke;

/**
 * Names common keys.
 */
public final class KeyStrokes {

	private KeyStrokes() {
	}

	public static KeyStroke enter() {
		return KeyStroke.of(SWT.CR);
	}
}
