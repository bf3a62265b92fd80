package t3.model;

/**
 * A saved item that can be duplicated.
 */
public interface ModelItem {

	/**
	 * A copy with its own identity.
	 */
	ModelItem duplicate();
}
