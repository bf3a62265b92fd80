package t3.utils.connman;

/**
 * Told when an open connection changes (e.g. it is closed).
 */
public interface ConnectionListener {

	/**
	 * Called after the connection is closed, on the thread that closed it.
	 */
	void connectionChanged(ServerConnection connection);
}
