package t3.utils.session;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * Something whose state is saved with the session and rebuilt from it at the next start: tab folders, tabs and
 * the components inside them.
 * <p>
 * A class is restored either through a constructor (its state class, {@link TabContext}) or through the
 * {@link SettingsMap#createTab} of its saved state. A component inside a tab finds its own state in the tab's
 * state, under the key its static {@code getSubordinateStateKey()} names.
 */
public interface SessionRestorer {

	/**
	 * Rebuilds an object of the type from the saved state; null when there is no state, the state needs a feature
	 * the licence does not grant, or rebuilding fails.
	 */
	static <T> T restore(Class<T> type, SettingsMap state, TabContext context) {
		if (state == null) {
			return null;
		}
		AppFeature feature = state.getAppFeature();
		if (feature != null && !AppEnvironment.hasFeature(feature)) {
			Logger.info("Saved {} is not restored: the feature {} is not available", state.getType(), feature);
			return null;
		}
		// Pushed before constructing so components built inside the constructor find their part
		// through restore(type, context); the finally pop keeps the stack balanced when
		// construction throws.
		RestoreScope.push(state);
		try {
			Object restored = construct(type, state, context);
			// The (state, TabContext) constructor wins; createTab is asked only when the type has
			// none that fits.
			if (restored == null) {
				restored = state.createTab(context);
			}
			// An object of another type is dropped as null rather than failing with
			// ClassCastException.
			return type.isInstance(restored) ? type.cast(restored) : null;
		} catch (Exception e) {
			Logger.error(e, "Cannot restore {} from the saved {}", type.getSimpleName(), state.getType());
			return null;
		} finally {
			RestoreScope.pop();
		}
	}

	static <T> T create(Class<T> type, SettingsMap state, TabContext context) {
		return restore(type, state, context);
	}

	/**
	 * Rebuilds a component of the type from its part of the state being restored now; null when nothing is being
	 * restored or that state holds no part for it.
	 */
	@SuppressWarnings("unchecked")
	static <T> T restore(Class<T> type, TabContext context) {
		SettingsMap current = getCurrentSettings();
		if (current == null) {
			return null;
		}
		Object saved = current.get(subordinateStateKey(type));
		SettingsMap state = null;
		// A part put in this session is still a SettingsMap; one read back from a saved map is a
		// plain Map, as toMap writes nested states.
		if (saved instanceof SettingsMap) {
			state = (SettingsMap) saved;
		} else if (saved instanceof Map) {
			state = SettingsRegistry.fromMap((Map<?, ?>) saved);
		}
		return restore(type, state, context);
	}

	static <T> T find(Class<T> type, TabContext context) {
		return restore(type, context);
	}

	/**
	 * The state being restored at the moment (the innermost one), or null.
	 */
	static SettingsMap getCurrentSettings() {
		return RestoreScope.current();
	}

	static SettingsMap getRestoreState() {
		return getCurrentSettings();
	}

	/**
	 * The key of the type's part in the state of the tab that holds it: its static getSubordinateStateKey(), else
	 * its simple name.
	 */
	private static String subordinateStateKey(Class<?> type) {
		try {
			Method method = type.getMethod("getSubordinateStateKey");
			// A non-static getSubordinateStateKey is ignored and the simple name is used; a null
			// result becomes the key "null".
			if (Modifier.isStatic(method.getModifiers())) {
				return String.valueOf(method.invoke(null));
			}
		} catch (ReflectiveOperationException e) {
			Logger.trace("{} names no state key", type.getName());
		}
		return type.getSimpleName();
	}

	/**
	 * Calls the type's constructor (state, TabContext), turning the state into the class that constructor takes;
	 * null when the type has no such constructor.
	 */
	@SuppressWarnings("unchecked")
	private static Object construct(Class<?> type, SettingsMap state, TabContext context) throws Exception {
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			// Only two-argument constructors taking a SettingsMap kind first and TabContext second
			// qualify.
			if (params.length != 2 || params[1] != TabContext.class || !SettingsMap.class.isAssignableFrom(params[0])) {
				continue;
			}
			Object argument = state;
			if (!params[0].isInstance(state)) {
				// An abstract state class cannot be built from the map, so that constructor is
				// passed over.
				if (Modifier.isAbstract(params[0].getModifiers())) {
					continue;
				}
				argument = SettingsRegistry.newInstance((Class<? extends SettingsMap>) params[0], state.toMap());
				if (argument == null) {
					continue;
				}
			}
			constructor.setAccessible(true);
			try {
				return constructor.newInstance(argument, context);
			} catch (InvocationTargetException e) {
				// Unwrapped so restore logs the constructor's own exception; an Error cause stays
				// wrapped.
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}
		// Null makes restore fall back to the state's createTab.
		return null;
	}

	/**
	 * The current state to save; null when there is nothing to save. Implementations override this or one of the
	 * methods it passes on to.
	 */
	default SettingsMap getState() {
		return toSerializable();
	}

	default SettingsMap toSerializable() {
		return saveState();
	}

	default SettingsMap saveState() {
		return null;
	}

	/**
	 * The key under which this object's state is kept in the session.
	 */
	default String getTypeName() {
		return getClass().getSimpleName();
	}

	default ConfigStore.Entry getConfigStore() {
		return ConfigStore.getInstance().entry(getTypeName());
	}

	/**
	 * Writes this object's current state to the session.
	 */
	default void saveSession() {
		// A null state leaves the stored entry as it was.
		SettingsMap state = getState();
		if (state != null) {
			getConfigStore().setSettings(state);
		}
	}

	default void refresh() {
		saveSession();
	}

	/**
	 * True while any restore runs, not only this object's own.
	 */
	default boolean isRestoring() {
		return getCurrentSettings() != null;
	}

	/**
	 * Runs the task later on the UI thread.
	 */
	default void schedule(Runnable task) {
		Display.getDefault().asyncExec(task);
	}

	/**
	 * Runs the task later on the UI thread, then the follow-up.
	 */
	default void runAfter(Runnable task, Runnable after) {
		// The follow-up runs only when the task returns normally.
		schedule(() -> {
			task.run();
			after.run();
		});
	}

	default void runAfterUpdate(Runnable task) {
		runAfter(task, () -> {
		});
	}

	default void onTabSelected() {
	}

	/**
	 * Tells that this object's state changed: saves it.
	 */
	default void notifyChanged() {
		saveSession();
	}
}
