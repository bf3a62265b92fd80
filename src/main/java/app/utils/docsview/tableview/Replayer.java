package app.utils.docsview.tableview;

import java.util.List;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.TableRow;
import utils.docsview.ActionResult;

/**
 * Replays a line of a table view node over keys: which of them hold no value there, and which hold one. In array
 * mode with an array at hand, its elements are replayed instead.
 */
public class Replayer {

	public ActionResult run(TableViewNode node, TableRow row, List<ColumnKey> keys, boolean arrayMode, ArrayNode array) {
		boolean empty = false;
		boolean value = false;
		// In array mode without an array, the keys are replayed instead.
		if (arrayMode && array != null) {
			List<DocumentField> elements = array.getElements();
			// An array with no elements still reports empty.
			empty = elements.isEmpty();
			for (DocumentField element : elements) {
				if (isEmpty(element)) {
					empty = true;
				}
				else {
					value = true;
				}
			}
		}
		else {
			for (ColumnKey key : keys) {
				// A key with no field on this line counts as empty, just like a null value.
				if (isEmpty(row.getField(key).orElse(null))) {
					empty = true;
				}
				else {
					value = true;
				}
			}
		}
		return new ActionResult(empty, value);
	}

	private static boolean isEmpty(DocumentField field) {
		return field == null || field.getType() == FieldType.NULL;
	}
}
