package t3.utils.state;

/**
 * Told when a state is opened, closed or removed, and asked to disable the buttons its user may not use.
 */
public interface StateListener {

	void onOpened(ListenableState state);

	void onClosed(ListenableState state);

	void onRemoved(ListenableState state);

	/**
	 * Unlike the three calls above, it names no state.
	 */
	void disableButtonsUnlessAllowed();
}
