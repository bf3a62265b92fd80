package t3.eldanex.gui.results;

/**
 * A named group of pipeline stages in the stage tree.
 */
public class DataGroupNode {

	/**
	 * Fixed at construction; the group holds nothing else.
	 */
	public final String label;

	public DataGroupNode(final String label) {
		this.label = label;
	}
}
