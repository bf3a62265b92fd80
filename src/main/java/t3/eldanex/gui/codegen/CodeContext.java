package t3.eldanex.gui.codegen;

/**
 * Where generated query code is shown.
 */
public enum CodeContext {
	/**
	 * The sole constant, so every CodeContext value is this one.
	 */
	QUERY_PROFILER
}
