package t3.utils.docsview.tableview;

/**
 * A row of a table level: a document, an embedded object or an array element.
 */
public interface TableRow {
}
