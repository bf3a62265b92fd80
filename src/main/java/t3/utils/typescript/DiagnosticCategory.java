package t3.utils.typescript;

/**
 * The categories of a TypeScript diagnostic, in the order of the language service's numbering.
 */
public enum DiagnosticCategory {
	/**
	 * Keep this order: each constant's ordinal stands for the service's number.
	 */
	WARNING,
	ERROR,
	SUGGESTION,
	MESSAGE
}
