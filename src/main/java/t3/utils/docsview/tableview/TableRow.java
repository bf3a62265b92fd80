package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.tableview.ColumnKey;
import app.utils.document.ArrayNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import utils.docsview.FieldPath;

/**
 * A row of a table level: a document, an embedded object or an array element. In a table view node's layout,
 * a line of the node's fields under one path, holding a field for each of the node's keys.
 */
public interface TableRow {

	String getName();

	SortColumn getSortColumn();

	/**
	 * The path of the line's fields in the node's layout.
	 */
	FieldPath getPath();

	/**
	 * True for the line of the documents' "_id".
	 */
	boolean isIdColumn();

	/**
	 * The type the line's fields have (MIXED when they differ), or null when it holds none.
	 */
	FieldType getDeclaredType();

	/**
	 * Empty when the row holds no field under the key.
	 */
	Optional<DocumentField> getField(ColumnKey key);

	/**
	 * The key's field in this line when it is an array.
	 */
	Optional<ArrayNode> getArray(ColumnKey key);
}
