/*
 * Groups database and collection lists with field infos and selection flags, and creates a
 * MappingEntry view over this set for a given row index.
 */
package t3.utils.export.dialogs;

import java.util.List;

import t3.utils.export.FieldInfo;

class ImportCollectionSet {

	final List databases;

	final List collections;

	final FieldInfo[] fieldInfos;
	final Boolean[] selections;

	ImportCollectionSet(List databases, List collections,
						FieldInfo[] fieldInfos, Boolean[] selections) {
		this.databases = databases;
		this.collections = collections;
		this.fieldInfos = fieldInfos;
		this.selections = selections;
	}

	MappingEntry rowAt(int row) {
		return new MappingEntry(this, row);
	}

}
