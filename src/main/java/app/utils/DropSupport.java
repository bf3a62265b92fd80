package app.utils;

/**
 * A tab that says whether items may be dragged from it or dropped on it.
 */
public interface DropSupport {

	/**
	 * Asked separately from drops, so a tab may allow only one direction.
	 */
	boolean allowsDrag();

	boolean allowsDrop();
}
