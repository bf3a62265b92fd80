package t3.eldanex.gui.store;

/**
 * Where a tab kind keeps its stored lists in the preferences.
 */
public enum StoreLocation {
	/**
	 * The key prefixes the tab's preference keys, as in sqlTab.recentFiles.
	 */
	SQLTAB("sqlTab");

	private final String storeKey;

	StoreLocation(String storeKey) {
		this.storeKey = storeKey;
	}

	public String getStoreKey() {
		return storeKey;
	}
}
