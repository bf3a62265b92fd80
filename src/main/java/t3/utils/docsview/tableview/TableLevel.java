package t3.utils.docsview.tableview;

/**
 * A level of the table view (the documents, or the embedded object or array stepped into); its key tells it apart
 * in the saved table state.
 */
public interface TableLevel {

	/**
	 * Must differ between levels so each level keeps its own saved state.
	 */
	String getKey();
}
