package t3.utils.connman;

/**
 * Where in the program a connection was opened from.
 */
public enum ConnectionOrigin {
	/**
	 * The only origin there is.
	 */
	MY_RESOURCES
}
