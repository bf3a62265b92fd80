package utils.docsview;

import t3.utils.settings.AppSettings;

/**
 * The order in which a view shows the keys of a document: as stored, alphabetical, or the user's own order.
 */
public enum SortMode {
	Natural,
	Alphabetical,
	Custom;

	static final String GLOBAL_KEY = "keyOrder";

	/**
	 * The order views use unless one is chosen for them; natural unless set otherwise.
	 */
	public static SortMode getGlobal() {
		// A stored name that matches no constant falls back to Natural instead of throwing, as
		// valueOf would.
		String name = AppSettings.getInstance().getStore().getString(GLOBAL_KEY, Natural.name());
		for (SortMode mode : values()) {
			if (mode.name().equals(name)) {
				return mode;
			}
		}
		return Natural;
	}
}
