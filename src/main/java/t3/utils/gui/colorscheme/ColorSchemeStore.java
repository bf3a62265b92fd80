package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import com.google.gson.Gson;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Keeps the user's colour schemes (data types and editor tokens) in the settings, as the JSON of
 * {@link ColorScheme#toMap()}.
 */
public final class ColorSchemeStore {

	static final String TYPES_KEY = "colorScheme.types";
	static final String EDITOR_KEY = "colorScheme.editor";

	/**
	 * The last scheme read under each key, with the text it was read from.
	 */
	private static final Map<String, Pair<String, ColorScheme>> LOADED = new HashMap<>();

	private ColorSchemeStore() {
	}

	public static ColorScheme getTypeScheme() {
		return load(TYPES_KEY, ColorScheme::createTypeScheme);
	}

	public static ColorScheme getEditorScheme() {
		return load(EDITOR_KEY, ColorScheme::createEditorScheme);
	}

	public static void saveTypeScheme(ColorScheme scheme) {
		save(TYPES_KEY, scheme);
	}

	public static void saveEditorScheme(ColorScheme scheme) {
		save(EDITOR_KEY, scheme);
	}

	/**
	 * The saved scheme, or the defaults when none is saved or it cannot be read.
	 */
	private static synchronized ColorScheme load(String key, Supplier<ColorScheme> defaults) {
		String json = AppSettings.getInstance().getStore().getString(key, null);
		Pair<String, ColorScheme> cached = LOADED.get(key);
		// A cached scheme is reused only while the stored text is unchanged, so the same object
		// comes back each time. Objects.equals lets a missing setting match a cached null.
		if (cached != null && Objects.equals(cached.getFirst(), json)) {
			return cached.getSecond();
		}
		ColorScheme scheme = defaults.get();
		if (json != null) {
			try {
				// Gson reads the numbers in such a Map as Double, so fromMap must accept any
				// Number.
				scheme = ColorScheme.fromMap(new Gson().fromJson(json, Map.class));
			} catch (RuntimeException e) {
				// Unreadable text falls back to the defaults. They are cached with that text, so
				// it is not parsed again until it changes.
				Logger.warn(e, "Cannot read the colour scheme {}", key);
			}
		}
		LOADED.put(key, new Pair<>(json, scheme));
		return scheme;
	}

	private static void save(String key, ColorScheme scheme) {
		// The cache is left as it is; the next load sees the changed text and reads it again.
		AppSettings.getInstance().set(key, new Gson().toJson(scheme.toMap()));
	}
}
