/*
 * Static helpers that change how nested fields of table data are shown: expanding every embedded
 * column until no unexpanded column is left, collapsing all of them, and gathering the columns of
 * all nested sub-tables breadth first. Expansion and collapse both work through the
 * DocsTableViewState held in the data's context.
 */
package utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableColumn;
import t3.utils.docsview.tableview.TableData;
import t3.utils.docsview.tableview.TableRow;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Utils for common tableview
 */
public final class TableViewUtils {

    private TableViewUtils() {}

    /**
     * Expands the view completely.
     */
    public static TableData expandAll(TableData data) {
        DocsTableViewState state = data.getContext().getViewState();
        // Without a stored state, a fresh DocsTableViewState is used for the expansion passes.
        if (state == null) {
            state = new DocsTableViewState();
        }
        boolean update = false;
        // Each pass applies the state, which can reveal new columns from fields expanded in the
        // previous pass, and then marks every column as expanded; the loop ends after a pass in
        // which every column was already expanded.
        do {
            update = false;
            data = data.applyState(state);
            for (TableColumn column : data.getColumns()) {
                update |= !state.getExpandEmbeddedFields(data, column);
                state.setExpandEmbeddedFields(data, column, true);
            }
        } while (update);
        return data;
    }

    /**
     * Collapse all expanded columns.
     */
    public static TableData collapseAll(TableData data) {
        DocsTableViewState state = data.getContext().getViewState();
        // Requires a view state in the context; all embedded-field expansions are cleared before
        // the data is rebuilt.
        state.resetEmbeddedFields();
        return data.rebuild();
    }

    /**
     * Collects the columns of all nested data reachable from the given data, visited breadth first.
     * For each visited data the nested objects come first, then the nested arrays, then the data of single fields.
     */
    public static List<TableColumn> collectChildren(TableData data) {
        List<TableColumn> children = new ArrayList<>();
        Deque<TableData> toVisit = new LinkedList<>();
        toVisit.add(data);
        // The deque is used as a queue, so sub-tables found at one level are visited only after
        // all of the current level's.
        while (!toVisit.isEmpty()) {
            TableData subdata = toVisit.removeFirst();
            for (TableColumn column : subdata.getColumns()) {
                TableData tmp = subdata.getSubData(column, FieldType.OBJECT);
                // getSubData returning the same data means the column has no object sub-table; a
                // sub-table counts only if at least one of its columns is a Data column.
                if (tmp != subdata && tmp.getColumns().stream().anyMatch(e -> e.getSortColumn() == SortColumn.Data)) {
                    children.addAll(tmp.getColumns());
                    toVisit.add(tmp);
                }
            }
            for (TableColumn column : subdata.getColumns()) {
                TableData tmp = subdata.getSubData(column, FieldType.ARRAY);
                // Array sub-tables also qualify through an ArrayValue column, not only through a
                // Data column.
                if (tmp != subdata
                        && tmp.getColumns().stream().anyMatch(e -> e.getSortColumn() == SortColumn.Data || e.getSortColumn() == SortColumn.ArrayValue)) {
                    children.addAll(tmp.getColumns());
                    toVisit.add(tmp);
                }
            }
            for (TableColumn column : subdata.getColumns()) {
                // Rows are checked until one contributes, so a field nested in only some documents
                // still contributes its columns, once.
                for (TableRow document : subdata.getRows()) {
                    DocumentField field = (DocumentField) column.getField(document).orElse(null);
                    // Rows that lack this column's field are skipped.
                    if (field == null)
                        continue;
                    TableData tmp = subdata.getFieldSubData(field);
                    if (tmp != subdata && tmp.getColumns().stream().anyMatch(
                            e -> e.getSortColumn() == SortColumn.Data || e.getSortColumn() == SortColumn.ArrayValue)) {
                        children.addAll(tmp.getColumns());
                        toVisit.add(tmp);
                        break;
                    }
                }
            }
        }
        return children;
    }
}
