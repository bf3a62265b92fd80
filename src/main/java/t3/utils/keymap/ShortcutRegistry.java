package t3.utils.keymap;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * The program-wide shortcuts: code binds an action to what it does, and a key pressed anywhere in the program runs
 * the enabled action its key binding names.
 */
public final class ShortcutRegistry {

	public static final ShortcutRegistry INSTANCE = new ShortcutRegistry();

	private final ShortcutTable table = new ShortcutTable();
	private final KeyBindings bindings = new KeyBindings();
	private Display display;

	private ShortcutRegistry() {
	}

	public ShortcutTable getShortcutTable() {
		Display current = Display.getCurrent();
		if (current != null && current != display) {
			display = current;
			current.addFilter(SWT.KeyDown, this::handleKey);
		}
		return table;
	}

	private void handleKey(Event event) {
		KeyEvent key = new KeyEvent(event);
		for (Map.Entry<ShortcutAction, Binding> entry : table.actions.entrySet()) {
			Binding binding = entry.getValue();
			if (binding.trigger == null || !binding.enabled.getAsBoolean())
				continue;
			if (bindings.bindings(entry.getKey()).stream().anyMatch(stroke -> stroke.matches(key))) {
				event.doit = binding.trigger.getAsBoolean();
				return;
			}
		}
	}

	/**
	 * The actions bound so far, each with its condition and handler.
	 */
	public static final class ShortcutTable {
		private final Map<ShortcutAction, Binding> actions = new EnumMap<>(ShortcutAction.class);

		/**
		 * The binding of the action, replacing an earlier one.
		 */
		public Binding forAction(ShortcutAction action) {
			Binding binding = new Binding();
			actions.put(action, binding);
			return binding;
		}
	}

	/**
	 * When an action is enabled and what it does. The handler's result is whether the key goes on to the focused
	 * control.
	 */
	public static final class Binding {
		private BooleanSupplier enabled = () -> true;
		private BooleanSupplier trigger;

		public Binding enabledWhen(BooleanSupplier enabled) {
			this.enabled = enabled;
			return this;
		}

		public Binding onTrigger(BooleanSupplier trigger) {
			this.trigger = trigger;
			return this;
		}
	}
}
