package t3.eldanex.gui.fieldtree;

/**
 * What a field scan reads: the scan settings (which documents, how many) and whether the fields of embedded
 * documents and array elements are taken too.
 */
public class FieldTree {
	private final ScanSettings scanSettings;
	/**
	 * Embedded documents and array elements are switched separately.
	 */
	private final boolean nestedFields;
	private final boolean arrayElements;

	/**
	 * All three values are fixed at construction, so changed settings need a new FieldTree.
	 */
	public FieldTree(ScanSettings scanSettings, boolean nestedFields, boolean arrayElements) {
		this.scanSettings = scanSettings;
		this.nestedFields = nestedFields;
		this.arrayElements = arrayElements;
	}

	public ScanSettings getScanSettings() {
		return scanSettings;
	}

	public boolean isNestedFields() {
		return nestedFields;
	}

	public boolean isArrayElements() {
		return arrayElements;
	}
}
