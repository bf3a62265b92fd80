package t3.utils.gui;

/**
 * Told when the text of a filter field changes.
 */
@FunctionalInterface
public interface FilterChangeListener {

	/**
	 * Takes no argument; listeners read the filter text themselves.
	 */
	void filterChanged();
}
