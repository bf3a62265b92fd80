package utils.docsview;

/**
 * Counts of a selection about to be deleted: whole documents, and fields or elements with the number of documents
 * they belong to.
 */
public class ChangeSummary {

	/**
	 * Public counters starting at 0; whoever builds the summary fills them in.
	 */
	public int fullDocuments;
	public int fieldCount;
	public int documentCount;
}
