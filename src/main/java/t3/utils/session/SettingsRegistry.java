package t3.utils.session;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Finds the class of a saved state by its type name ({@link SettingsMap#getType()}) and rebuilds the state from
 * its saved map. The program's tab states are known by class name; others are added with {@link #register}.
 */
public final class SettingsRegistry {

	/**
	 * Named as strings: a class not on the class path, or failing to load, is skipped with a debug
	 * message.
	 */
	private static final String[] KNOWN_TYPES = {
			"t3.eldanex.gui.search.SearchTabDescriptor",
			"t3.eldanex.gui.profiler.QueryProfilerTabDescriptor",
			"t3.eldanex.gui.gridfs.TabSettings",
			"t3.eldanex.gui.sqltab.SqlTabSettings",
			"t3.eldanex.gui.quickstart.BasicWelcomeTab",
			"t3.eldanex.gui.quickstart.WebWelcomeTab",
			"t3.utils.export.dialogs.FolderImportSettings",
			"t3.utils.export.dialogs.BsonArchiveImportTab",
			"t3.utils.tutorial.TutorialTabWebProvider",
			"app.history.ui.CollectionHistoryTab",
			"app.compare.results.CompareResultsTabState",
			"eldanex.gui.DatabaseInfoBar",
			"t3.eldanex.gui.view.TabSettings",
			"utils.docsview.CollectionTabState" };

	private static final Map<String, Class<? extends SettingsMap>> TYPES = new ConcurrentHashMap<>();

	/**
	 * Volatile with the check inside the lock, so the list is loaded once and a thread seeing true
	 * also sees every registration.
	 */
	private static volatile boolean knownLoaded;

	private SettingsRegistry() {
	}

	/**
	 * Adds a state class (it needs a constructor without arguments) under its type name.
	 */
	public static void register(Class<? extends SettingsMap> type) {
		try {
			// The instance is made only to ask its type name; a class without a no-argument
			// constructor, or whose getType throws, is logged and not added.
			Constructor<? extends SettingsMap> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			// A later class with the same type name replaces the earlier one; known types load at
			// the first find, after any earlier register calls.
			TYPES.put(constructor.newInstance().getType(), type);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Logger.warn(e, "Cannot register the state class {}", type.getName());
		}
	}

	/**
	 * The state class saved under the type name, or null when none is known.
	 */
	public static Class<? extends SettingsMap> find(String typeName) {
		loadKnownTypes();
		return typeName == null ? null : TYPES.get(typeName);
	}

	/**
	 * The state saved in the map, as an instance of the class its type names (a plain state when the type is not
	 * known); null when it cannot be rebuilt.
	 */
	public static SettingsMap fromMap(Map<?, ?> saved) {
		// A map without a type gives a null name, which finds no class and becomes a
		// StoredSettings with a null type.
		String typeName = saved.get(SettingsMap.TYPE_KEY) == null ? null : saved.get(SettingsMap.TYPE_KEY).toString();
		Class<? extends SettingsMap> type = find(typeName);
		if (type == null) {
			// An unknown type keeps its values and type name, so saving it again writes them back
			// unchanged.
			return new StoredSettings(typeName, saved);
		}
		return newInstance(type, saved);
	}

	/**
	 * A state of the given class with the values of the map: through its (Map) constructor, else its constructor
	 * without arguments.
	 */
	static <T extends SettingsMap> T newInstance(Class<T> type, Map<?, ?> values) {
		try {
			for (Constructor<?> constructor : type.getDeclaredConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				// A (Map) or (Object) parameter accepts the map; the first such constructor found
				// is used.
				if (params.length == 1 && params[0].isAssignableFrom(Map.class)) {
					constructor.setAccessible(true);
					return type.cast(constructor.newInstance(values));
				}
			}
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T state = constructor.newInstance();
			// This path drops the saved version too, so the rebuilt state reports its current
			// version.
			values.forEach((key, value) -> {
				if (!SettingsMap.TYPE_KEY.equals(key) && !SettingsMap.VERSION_KEY.equals(key)) {
					state.put(String.valueOf(key), value);
				}
			});
			return state;
		} catch (ReflectiveOperationException | RuntimeException e) {
			Logger.warn(e, "Cannot rebuild the saved state as {}", type.getName());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static void loadKnownTypes() {
		if (knownLoaded) {
			return;
		}
		synchronized (TYPES) {
			if (knownLoaded) {
				return;
			}
			for (String name : KNOWN_TYPES) {
				try {
					Class<?> type = Class.forName(name);
					if (SettingsMap.class.isAssignableFrom(type)) {
						register((Class<? extends SettingsMap>) type);
					}
				} catch (ClassNotFoundException | LinkageError e) {
					Logger.debug("State class {} is not available", name);
				}
			}
			// Set only after every name was tried, so no thread sees a half-filled table.
			knownLoaded = true;
		}
	}

	/**
	 * A saved state whose class is not known: it keeps its type name and values.
	 */
	static final class StoredSettings extends SettingsMap {
		private final String type;

		StoredSettings(String type, Map<?, ?> values) {
			super(values);
			this.type = type;
		}

		@Override
		public String getType() {
			return type;
		}
	}
}
