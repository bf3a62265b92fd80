package t3.eldanex.gui.source.wizard;

/**
 * How a merge joins the current source with another collection of its database: the field of the current source
 * whose value is looked up in the field of the merged collection.
 */
public class SourceDetails {

	private String mergeCollection;

	private String localField;

	private String foreignField;

	/**
	 * Leaves all three values null. The one-argument constructor sets only the merge collection,
	 * so the fields stay null until they are set; nothing here checks that a merge is complete.
	 */
	public SourceDetails() {
	}

	/**
	 * @param mergeCollection the collection of an earlier merge, or null
	 */
	public SourceDetails(String mergeCollection) {
		this.mergeCollection = mergeCollection;
	}

	public String getMergeCollection() {
		return mergeCollection;
	}

	public void setMergeCollection(String mergeCollection) {
		this.mergeCollection = mergeCollection;
	}

	public String getLocalField() {
		return localField;
	}

	public void setLocalField(String localField) {
		this.localField = localField;
	}

	public String getForeignField() {
		return foreignField;
	}

	public void setForeignField(String foreignField) {
		this.foreignField = foreignField;
	}
}
