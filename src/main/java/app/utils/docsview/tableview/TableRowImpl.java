/*
 * Holds one line of a table view layout: its name, its kind, a copy of the key-to-field map in key
 * order, and a path fixed at construction. A data line's path extends the parent path by its name
 * and the fields' common type. Other lines keep the parent path.
 */
package app.utils.docsview.tableview;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableRow;
import utils.docsview.FieldPath;

/**
 * A line of a table view node's layout: the fields of one name under the node's path, one per key.
 */
public class TableRowImpl implements TableRow {

	private final String name;
	private final SortColumn sortColumn;
	final FieldPath path;
	private final Map<ColumnKey, DocumentField> fields;

	TableRowImpl(String name, SortColumn sortColumn, FieldPath parentPath, Map<ColumnKey, DocumentField> fields) {
		this.name = name;
		this.sortColumn = sortColumn;
		this.fields = new LinkedHashMap<>(fields);
		// fields must be assigned first because getDeclaredType reads it here.
		this.path = sortColumn.isDataColumn() ? FieldPath.append(parentPath, name, getDeclaredType()) : parentPath;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SortColumn getSortColumn() {
		return sortColumn;
	}

	@Override
	public FieldPath getPath() {
		return path;
	}

	@Override
	public boolean isIdColumn() {
		return "_id".equals(name);
	}

	@Override
	public FieldType getDeclaredType() {
		// An empty map gives null. NUMBER_INT and NUMBER_INT give NUMBER_INT, while NUMBER_INT
		// then STRING gives MIXED as soon as the second field is seen.
		FieldType type = null;
		for (DocumentField field : fields.values()) {
			if (type == null) {
				type = field.getType();
			}
			else if (type != field.getType()) {
				return FieldType.MIXED;
			}
		}
		return type;
	}

	@Override
	public Optional<DocumentField> getField(ColumnKey key) {
		return Optional.ofNullable(fields.get(key));
	}

	@Override
	public Optional<ArrayNode> getArray(ColumnKey key) {
		DocumentField field = fields.get(key);
		// An absent key and a non-array field both give empty.
		return field instanceof ArrayNode ? Optional.of((ArrayNode) field) : Optional.empty();
	}
}
