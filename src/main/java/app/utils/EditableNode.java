package app.utils;

/**
 * Describes a failure for a message dialog.
 */
public final class EditableNode {

	private EditableNode() {
	}

	/**
	 * The prefix followed by the error's message, or by the error's type when it has no message.
	 */
	public static String describe(String prefix, Throwable error) {
		String message = error.getMessage();
		return prefix + (message == null || message.isEmpty() ? error.getClass().getSimpleName() : message);
	}
}
