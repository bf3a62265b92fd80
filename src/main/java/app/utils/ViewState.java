package app.utils;

/**
 * The user's settings of a view that are saved with it, as text.
 */
public interface ViewState {

	/**
	 * Only worth calling when isEmpty is false.
	 */
	String serialize();

	/**
	 * True when nothing differs from the defaults, so there is nothing to save.
	 */
	boolean isEmpty();
}
