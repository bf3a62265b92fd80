package t3.utils.install4j;

/**
 * The user cancelled an update step.
 */
public class UserCanceledException extends Exception {

	/**
	 * The message is kept as the exception's detail message, with no cause.
	 */
	public UserCanceledException(String message) {
		super(message);
	}
}
