/*
 * Holds one export unit's settings, each set once in the constructor, and answers the unit
 * filter's questions from them. withTarget builds a new unit instead of changing this one. The
 * format, extension, split-files and leaf answers are derived: the format comes from the format
 * choice, the extension from the format, split files from whether the target is a container, and
 * leaf from whether the source is multiline.
 */
package t3.utils.export.unit;

import java.util.List;

import t3.utils.common.files.resume.ResumePoint;
import t3.utils.export.incremental.ExportFormatChoice;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.ui.settings.format.ExportFormat;

/**
 * An export unit as the export wizard builds it: the source collection or query, the format (with the JSON
 * flavour, CSV fields and delimiter), the target and the incremental settings.
 */
public class ExportUnit implements CollectionUnitFilter {
	private final CollectionSource source;
	private final ExportFormatChoice format;
	private final t3.utils.export.ExportFormat jsonFlavour;
	private final List<String> fields;
	private final char delimiter;
	private final boolean stale;
	private UnitTarget target;
	private final boolean incremental;
	private final String resumeField;
	private final ResumePoint resumePoint;

	public ExportUnit(CollectionSource source, ExportFormatChoice format, t3.utils.export.ExportFormat jsonFlavour, List<String> fields,
			char delimiter, boolean stale, UnitTarget target, boolean incremental, String resumeField, ResumePoint resumePoint) {
		this.source = source;
		this.format = format;
		this.jsonFlavour = jsonFlavour;
		this.fields = fields;
		this.delimiter = delimiter;
		this.stale = stale;
		this.target = target;
		this.incremental = incremental;
		this.resumeField = resumeField;
		this.resumePoint = resumePoint;
	}

	/**
	 * The same unit writing to another target.
	 */
	public ExportUnit withTarget(UnitTarget newTarget) {
		// Passes every other field through unchanged, so the copy differs only in its target; the
		// same fields list reference is shared by both units.
		return new ExportUnit(source, format, jsonFlavour, fields, delimiter, stale, newTarget, incremental, resumeField, resumePoint);
	}

	@Override
	public CollectionSource getSource() {
		return source;
	}

	@Override
	public ExportFormat getFormat() {
		// The filter's format is the one the stored choice reports; getFormatChoice gives the
		// choice itself.
		return format.getFormat();
	}

	public ExportFormatChoice getFormatChoice() {
		return format;
	}

	public t3.utils.export.ExportFormat getJsonFlavour() {
		return jsonFlavour;
	}

	public List<String> getFields() {
		return fields;
	}

	public char getDelimiter() {
		return delimiter;
	}

	@Override
	public UnitTarget getTarget() {
		return target;
	}

	@Override
	public boolean isIncremental() {
		return incremental;
	}

	public String getResumeField() {
		return resumeField;
	}

	public ResumePoint getResumePoint() {
		return resumePoint;
	}

	@Override
	public boolean isStale() {
		return stale;
	}

	@Override
	public boolean isLeaf() {
		return !source.isMultiline();
	}

	@Override
	public boolean isSplitFiles() {
		// A null target, or a target without a container, means a single output rather than one
		// file per collection.
		return target != null && target.isContainer();
	}

	@Override
	public String getExtension() {
		// Maps each format to its extension with a leading dot; a collection target writes no
		// file, so its extension is empty. For example, SQL gives ".sql".
		return switch (getFormat()) {
		case CSV -> ".csv";
		case SQL -> ".sql";
		case JSON -> ".json";
		case MONGODUMP -> ".bson";
		case COLLECTION -> "";
		};
	}
}
