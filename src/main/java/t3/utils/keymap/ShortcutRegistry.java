package t3.utils.keymap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import t3.utils.settings.AppSettings;

/**
 * The program-wide shortcuts: code binds an action to what it does, and a key pressed anywhere in the program runs
 * the enabled action its key binding names.
 */
public final class ShortcutRegistry {

	public static final ShortcutRegistry INSTANCE = new ShortcutRegistry();

	private final ShortcutTable table = new ShortcutTable();
	private Display display;

	private ShortcutRegistry() {
	}

	public ShortcutTable getShortcutTable() {
		Display current = Display.getCurrent();
		// The filter is added once per display, on first use from its UI thread. A call from
		// another thread has no current display and adds none.
		if (current != null && current != display) {
			display = current;
			// A display filter sees KeyDown in every widget, before the focused control does.
			current.addFilter(SWT.KeyDown, this::handleKey);
		}
		return table;
	}

	private void handleKey(Event event) {
		KeyEvent key = new KeyEvent(event);
		for (Map.Entry<ShortcutAction, List<Binding>> entry : table.actions.entrySet()) {
			// The keys are read from the settings at each press, so changed bindings apply without
			// binding again.
			if (AppSettings.getInstance().getKeyBindings().bindings(entry.getKey()).stream().noneMatch(stroke -> stroke.matches(key)))
				continue;
			// The loop runs over a copy, so a handler may add bindings to this action while it
			// runs.
			for (Binding binding : new ArrayList<>(entry.getValue())) {
				// Bindings without a handler are skipped. Every enabled handler runs; if any
				// returns false, the key is not passed on.
				if (binding.trigger != null && binding.enabled.getAsBoolean() && !binding.trigger.getAsBoolean())
					event.doit = false;
			}
		}
	}

	/**
	 * The actions bound so far, each with its condition and handler.
	 */
	public static final class ShortcutTable {
		private final Map<ShortcutAction, List<Binding>> actions = new EnumMap<>(ShortcutAction.class);

		/**
		 * A new binding of the action; a key of the action runs each of its enabled bindings.
		 */
		public Binding forAction(ShortcutAction action) {
			Binding binding = new Binding();
			// The bindings of one action run in the order they were made.
			actions.computeIfAbsent(action, a -> new ArrayList<>()).add(binding);
			return binding;
		}
	}

	/**
	 * When an action is enabled and what it does. The handler's result is whether the key goes on to the focused
	 * control (false when any handler says so).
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
