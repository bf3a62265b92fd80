package t3.utils.connman;

/**
 * An open connection to a server, made from saved settings.
 */
public interface Connection extends AutoCloseable {

	Connection2 getConfig();

	/**
	 * Declared without throws, so closing needs no handling of checked exceptions.
	 */
	@Override
	void close();
}
