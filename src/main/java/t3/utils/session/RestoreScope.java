package t3.utils.session;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The saved states being restored at the moment, innermost last (restoring runs on the UI thread).
 */
final class RestoreScope {

	/**
	 * A stack because a tab's restore can restore its components inside it; every push needs its
	 * pop, or later restores see a stale state.
	 */
	private static final Deque<SettingsMap> STATES = new ArrayDeque<>();

	private RestoreScope() {
	}

	static synchronized void push(SettingsMap state) {
		STATES.push(state);
	}

	static synchronized void pop() {
		STATES.pop();
	}

	static synchronized SettingsMap current() {
		return STATES.peek();
	}
}
