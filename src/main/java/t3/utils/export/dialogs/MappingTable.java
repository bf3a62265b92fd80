package t3.utils.export.dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mapping of a CSV import: per column of the file its name there, the field name it is imported as,
 * its value type and whether it is left out.
 */
class MappingTable {
	final List<String> labels;
	final List<String> aliases;
	final ExportFormat[] types;
	final boolean[] disabled;

	MappingTable(List<String> labels) {
		this.labels = labels;
		aliases = new ArrayList<>(labels);
		types = new ExportFormat[labels.size()];
		java.util.Arrays.fill(types, ExportFormat.AUTO);
		disabled = new boolean[labels.size()];
	}

	List<MappingEntry> entries() {
		List<MappingEntry> entries = new ArrayList<>();
		for (int i = 0; i < labels.size(); i++) {
			entries.add(new MappingEntry(this, i));
		}
		return entries;
	}
}
