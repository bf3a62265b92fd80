package t3.utils.query;

import t3.utils.errors.ParseFailure;

/**
 * Checks a JSON text that a dialog is about to run, e.g. a query or an update.
 */
@FunctionalInterface
public interface JsonValidator {

	/**
	 * @param strict whether the text must be a document (rather than any value)
	 * @throws ParseFailure where the text is not valid
	 */
	void validateJson(String json, boolean strict) throws ParseFailure;
}
