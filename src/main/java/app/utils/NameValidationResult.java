package app.utils;

/**
 * The outcome of checking a document field name.
 */
public enum NameValidationResult {
	IS_VALID(""),
	IS_EMPTY("A field name must not be empty."),
	STARTS_WITH_DOLLAR("A field name must not start with '$'."),
	CONTAINS_DOT("A field name should not contain '.'."),
	CONTAINS_NULL("A field name must not contain the null character.");

	private final String message;

	NameValidationResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
