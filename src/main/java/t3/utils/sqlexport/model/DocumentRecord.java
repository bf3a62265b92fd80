package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows one document is exported to: parent tables come before the tables that refer to them.
 */
public class DocumentRecord {
  private final List<Row> rows = new ArrayList<>();

  public DocumentRecord(ExportGroup group) {
    // Rows are flattened table by table in the group's first-met order, and within a table in
    // their own order.
    group.getRows().forEach((table, tableRows) -> tableRows.forEach(values -> rows.add(new Row(table, values))));
  }

  public List<Row> getRows() { return rows; }

  /**
   * One row of one table.
   */
  public static class Row {
    private final ExportItemType table;
    private final List<MappedValue> values;

    public Row(ExportItemType table, List<MappedValue> values) {
      this.table = table;
      this.values = values;
    }

    public ExportItemType getTable() { return table; }

    public List<MappedValue> getValues() { return values; }
  }
}
