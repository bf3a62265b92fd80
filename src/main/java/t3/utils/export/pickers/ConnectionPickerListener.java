package t3.utils.export.pickers;

/**
 * Told when a connection picker finds a connection to use or is cleared.
 */
public interface ConnectionPickerListener {

	void onConnectionFound();

	/**
	 * Called when the picker no longer has a connection.
	 */
	void onConnectionCleared();
}
