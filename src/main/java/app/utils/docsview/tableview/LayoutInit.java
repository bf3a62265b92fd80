package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.utils.document.DocumentField;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableRow;
import utils.docsview.ViewColumn;

/**
 * Fills a layout's lines from its keys: below the node's path, one line per field name found in the keys' fields
 * (first seen first, or by name as the spec sorts), only the visible ones when the spec names them; keys whose
 * field there holds no fields share one line of values.
 */
public final class LayoutInit {

	private LayoutInit() {
	}

	public static void initialize(RowLayout layout) {
		TableViewNode node = layout.getNode();
		ViewSpec spec = node.getSpec();
		Map<String, Map<ColumnKey, DocumentField>> byName = new LinkedHashMap<>();
		Map<ColumnKey, DocumentField> values = new LinkedHashMap<>();
		for (ColumnKey key : layout.getSourceKeys()) {
			DocumentField field = resolve(key.getField(), node);
			// A key whose field lacks a segment of the path gives no field to any line.
			if (field == null) {
				continue;
			}
			if (field.isContainer()) {
				for (DocumentField child : field.getChildren()) {
					// putIfAbsent keeps the first child of a name for each key. Insertion order
					// makes the lines come in the order names are first seen.
					byName.computeIfAbsent(child.getName(), name -> new LinkedHashMap<>()).putIfAbsent(key, child);
				}
			}
			else {
				// A key whose field here is not a container joins the single values line.
				values.put(key, field);
			}
		}
		Set<String> visible = spec.getColumnState();
		List<TableRow> columns = new ArrayList<>();
		byName.forEach((name, fields) -> {
			// An empty set shows every line. Otherwise unlisted names are dropped before sorting.
			if (visible.isEmpty() || visible.contains(name)) {
				columns.add(new TableRowImpl(name, SortColumn.Data, node.getPath(), fields));
			}
		});
		switch (spec.getSortState()) {
			case Ascending:
				columns.sort(Comparator.comparing(TableRow::getName, String.CASE_INSENSITIVE_ORDER));
				break;
			case Descending:
				columns.sort(Comparator.comparing(TableRow::getName, String.CASE_INSENSITIVE_ORDER).reversed());
				break;
			// Natural keeps the first-seen order.
			default:
				break;
		}
		// The values line is added after sorting, so it always comes last.
		if (!values.isEmpty()) {
			columns.add(new TableRowImpl(node.getLabel(), SortColumn.ArrayValue, node.getPath(), values));
		}
		layout.setColumns(columns);
	}

	/**
	 * The field below the key's field along the node's path, or null when a key of the path is missing.
	 */
	private static DocumentField resolve(DocumentField field, TableViewNode node) {
		for (ViewColumn segment : node.getPath().getSegments()) {
			// The null check comes before each step, so a missing key stops the walk. An empty
			// path returns the key's field itself. E.g. for path a.b, the key's field, then its
			// child a, then that child's child b.
			if (field == null) {
				return null;
			}
			field = field.getChild(segment.getName());
		}
		return field;
	}
}
