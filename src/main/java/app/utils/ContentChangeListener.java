package app.utils;

/**
 * Told when the content a part shows was changed by the user.
 */
public interface ContentChangeListener {

	/**
	 * Carries no details of the change.
	 */
	void contentChanged();
}
