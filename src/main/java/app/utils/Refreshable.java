package app.utils;

/**
 * A tab whose content can be loaded again, e.g. when it is selected or the user asks for it.
 */
public interface Refreshable {

	/**
	 * Every tab must implement this. refreshData is optional and does nothing unless overridden.
	 */
	void refresh();

	/**
	 * Hook for tabs that load their data separately from their view; nothing by default.
	 */
	default void refreshData() {
	}
}
