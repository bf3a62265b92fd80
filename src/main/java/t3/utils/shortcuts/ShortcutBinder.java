package t3.utils.shortcuts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.settings.AppSettings;

/**
 * Binds keyboard shortcuts to handlers: a key press passed to {@link #handle(KeyEvent)} runs the handler of the
 * first binding whose key it is (the keys of an action are the user's current ones). Its statics show an action's
 * keys on menu and tool items.
 */
public class ShortcutBinder {

	/**
	 * Kept in registration order; in handle, the first matching binding wins.
	 */
	private final List<Binding> bindings = new ArrayList<>();

	/**
	 * A key or action with the handler it runs and the condition under which it runs.
	 */
	public static final class Binding {
		private final ShortcutAction action;
		private final KeyStroke key;
		/**
		 * Without a condition, the binding is always active.
		 */
		private BooleanSupplier condition = () -> true;
		/**
		 * A binding with no handler is skipped in handle.
		 */
		private Runnable handler;

		private Binding(ShortcutAction action, KeyStroke key) {
			this.action = action;
			this.key = key;
		}

		/**
		 * The binding reacts only while the condition holds.
		 */
		public Binding when(BooleanSupplier condition) {
			// Each call replaces the previous condition; conditions are not combined.
			this.condition = condition;
			return this;
		}

		public Binding when(Predicate<Void> condition) {
			// The predicate is always tested with null.
			return when(() -> condition.test(null));
		}

		public Binding enabledWhen(BooleanSupplier condition) {
			return when(condition);
		}

		/**
		 * All the aliases below set the handler, and a later call replaces an earlier one.
		 */
		public void run(Runnable handler) {
			this.handler = handler;
		}

		public void then(Runnable handler) {
			run(handler);
		}

		public void onPress(Runnable handler) {
			run(handler);
		}

		public void perform(Runnable handler) {
			run(handler);
		}

		public void to(Runnable handler) {
			run(handler);
		}

		public void setHandler(Runnable handler) {
			run(handler);
		}

		private boolean matches(KeyEvent event) {
			// A fixed key decides alone. Otherwise the action's keys are read from the settings at
			// each press, so a remapped key takes effect without rebinding.
			if (key != null) {
				return key.matches(event);
			}
			return AppSettings.getInstance().getKeyBindings().bindings(action).stream().anyMatch(k -> k.matches(event));
		}
	}

	public Binding onAction(ShortcutAction action) {
		Binding binding = new Binding(action, null);
		bindings.add(binding);
		return binding;
	}

	public Binding bind(ShortcutAction action) {
		return onAction(action);
	}

	public Binding forAction(ShortcutAction action) {
		return onAction(action);
	}

	public Binding onKey(KeyStroke key) {
		Binding binding = new Binding(null, key);
		bindings.add(binding);
		return binding;
	}

	public Binding on(KeyStroke key) {
		return onKey(key);
	}

	/**
	 * @param key an SWT key code, with or without modifiers
	 */
	public Binding onKey(int key) {
		return onKey(KeyStroke.of(key));
	}

	public Binding onKeyCombination(int modifiers, int key) {
		return onKey(KeyStroke.of(modifiers, key));
	}

	/**
	 * A key listener that passes the control's key presses to this binder.
	 */
	public KeyListener keyListener() {
		return KeyListener.keyPressedAdapter(this::handle);
	}

	/**
	 * Passes the control's key presses to this binder.
	 */
	public void attachTo(Control control) {
		control.addKeyListener(keyListener());
	}

	/**
	 * Runs the handler bound to the pressed key, if any, and then consumes the key press.
	 *
	 * @return whether a handler ran
	 */
	public boolean handle(KeyEvent event) {
		for (Binding binding : bindings) {
			// The condition is checked only after the key matches. A binding whose condition fails
			// lets a later binding of the same key run.
			if (binding.handler != null && binding.matches(event) && binding.condition.getAsBoolean()) {
				// The press is consumed before the handler runs, so it stays consumed even if the
				// handler throws.
				event.doit = false;
				binding.handler.run();
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the action's first key as the menu item's accelerator.
	 */
	public static void bind(MenuItem item, ShortcutAction action) {
		// A menu item shows only the first key; any further keys of the action are not shown.
		item.setAccelerator(action.getFirstAccelerator());
	}

	public static void bindMenuItem(MenuItem item, ShortcutAction action) {
		bind(item, action);
	}

	/**
	 * Sets the tool item's tooltip to the text followed by the action's first key, e.g. "Save (Ctrl+S)".
	 */
	public static void bindToolItem(ToolItem item, String text, ShortcutAction action) {
		bindToolItemHint(item, text, action, "");
	}

	/**
	 * Like {@link #bindToolItem}, with a hint appended after the key.
	 */
	public static void bindToolItemHint(ToolItem item, String text, ShortcutAction action, String hint) {
		String keys = action.formatFirstKeyCombination();
		// No key gives no parentheses, and a null hint adds nothing.
		item.setToolTipText(text + (keys.isEmpty() ? "" : " (" + keys + ")") + (hint == null ? "" : hint));
	}
}
