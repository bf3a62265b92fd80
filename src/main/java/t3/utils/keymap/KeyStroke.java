package t3.utils.keymap;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * One key with its modifiers (SWT.MOD1, SWT.SHIFT, ...), e.g. Ctrl+C. Its serialized form is the SWT
 * accelerator, modifiers | key.
 */
public final class KeyStroke {

	private final int modifiers;
	private final int key;

	private KeyStroke(int modifiers, int key) {
		// Only modifier bits are kept in modifiers and only the other bits in key. The two never
		// overlap, so toSerialized can OR them back.
		this.modifiers = modifiers & SWT.MODIFIER_MASK;
		this.key = normalize(key & ~SWT.MODIFIER_MASK);
	}

	public static KeyStroke of(int key) {
		// A single int such as SWT.MOD1 | 'C' is split into its modifier bits and its key.
		return new KeyStroke(key & SWT.MODIFIER_MASK, key);
	}

	public static KeyStroke of(int modifiers, int key) {
		return new KeyStroke(modifiers, key);
	}

	public static KeyStroke fromSerialized(int accelerator) {
		return new KeyStroke(accelerator & SWT.MODIFIER_MASK, accelerator);
	}

	public int toSerialized() {
		return modifiers | key;
	}

	/**
	 * Whether the key press is this key stroke (letters match in either case, Enter also on the key pad).
	 */
	public boolean matches(KeyEvent event) {
		// Key pad Enter counts as Enter, and the pressed key is upper-cased the same way as the
		// stored one.
		int pressed = normalize(event.keyCode == SWT.KEYPAD_CR ? SWT.CR : event.keyCode);
		// A stroke with no key never matches. The modifiers must be equal, so Ctrl+C does not
		// match Ctrl+Shift+C.
		return key != 0 && pressed == key && (event.stateMask & SWT.MODIFIER_MASK) == modifiers;
	}

	/**
	 * The key stroke as the platform shows it, e.g. "Ctrl+Shift+S".
	 */
	public String format() {
		// An empty stroke formats as "".
		return toSerialized() == 0 ? "" : SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(toSerialized()));
	}

	private static int normalize(int key) {
		// Codes below 0x10000 are characters, and upper-casing them makes 'c' and 'C' one key.
		// SWT's special keys lie above that and stay as they are.
		return key < 0x10000 ? Character.toUpperCase(key) : key;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof KeyStroke)) {
			return false;
		}
		KeyStroke that = (KeyStroke) o;
		return modifiers == that.modifiers && key == that.key;
	}

	@Override
	public int hashCode() {
		return Objects.hash(modifiers, key);
	}

	@Override
	public String toString() {
		return format();
	}
}
