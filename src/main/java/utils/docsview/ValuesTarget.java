package utils.docsview;

/**
 * Where a copy menu item sends its copy mode.
 */
interface ValuesTarget {

	/**
	 * Called with the copy mode of the chosen item.
	 */
	void apply(CopyMode mode);
}
