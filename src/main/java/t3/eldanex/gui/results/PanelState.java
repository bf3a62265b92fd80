package t3.eldanex.gui.results;

/**
 * What an output panel shows: the prompt to run, the running placeholder or the results.
 */
public enum PanelState {
	/**
	 * Empty shows the prompt to run, ExecutionPlaceholder the running panel, and Results the
	 * documents.
	 */
	Empty, ExecutionPlaceholder, Results
}
