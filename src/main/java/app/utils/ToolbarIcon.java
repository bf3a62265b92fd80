package app.utils;

import java.util.Locale;

/**
 * The feature icons of the main window's global toolbar.
 */
public enum ToolbarIcon {
	MONGOTOSQL;

	/**
	 * The icon's name as telemetry records it.
	 */
	public String getId() {
		// Locale.ROOT gives the same id under every default locale, e.g. "mongotosql".
		return name().toLowerCase(Locale.ROOT);
	}
}
