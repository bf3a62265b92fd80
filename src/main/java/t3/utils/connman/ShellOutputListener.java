package t3.utils.connman;

/**
 * Told when a step of starting a shell session (connecting, authenticating) starts and how it ended.
 */
public interface ShellOutputListener {

	/**
	 * Called before each step, with a text naming it.
	 */
	void taskStarted(String message);

	/**
	 * Called once the started step has ended, however it ended.
	 */
	void taskFinished(String message, boolean succeeded, boolean cancelled);
}
