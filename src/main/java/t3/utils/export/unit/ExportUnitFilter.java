package t3.utils.export.unit;

import t3.utils.export.source.DataSource;
import t3.utils.export.ui.settings.format.ExportFormat;

/**
 * One unit of an export: a source and where and how it is written.
 */
public interface ExportUnitFilter {

	/**
	 * Whether the unit exports only the documents added since its last run.
	 */
	boolean isIncremental();

	/**
	 * ExportUnit narrows this to a CollectionSource.
	 */
	DataSource getSource();

	/**
	 * This is the UI format enum, not t3.utils.export.ExportFormat.
	 */
	ExportFormat getFormat();

	/**
	 * Where the unit writes; null while none is chosen.
	 */
	UnitTarget getTarget();

	/**
	 * Whether the unit's field list was scanned for another query than the one it runs now.
	 */
	boolean isStale();

	/**
	 * Whether the unit has no rows below it in the units list.
	 */
	boolean isLeaf();

	/**
	 * Whether the unit writes one file per collection into its folder.
	 */
	boolean isSplitFiles();

	/**
	 * The file name extension of the unit's format, with its dot.
	 */
	String getExtension();
}
