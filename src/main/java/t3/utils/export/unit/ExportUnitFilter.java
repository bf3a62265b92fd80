package t3.utils.export.unit;

/**
 * One unit of an export: a source and where and how it is written.
 */
public interface ExportUnitFilter {

	/**
	 * Whether the unit exports only the documents added since its last run.
	 */
	boolean isIncremental();
}
