package eldanex.gui.resources;

/**
 * Opens a selected resource.
 */
interface ResourceNavigator {

	/**
	 * Called with the item chosen to be opened.
	 */
	void open(ResourceItem item);
}
