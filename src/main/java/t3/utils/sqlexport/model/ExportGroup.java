package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a mapping produced for one document, per table in the order the tables were first met.
 * Immutable; combine joins single rows of a table into one, merge keeps rows apart.
 */
public class ExportGroup {
  /**
   * Shared by every empty() call; combine and merge copy before changing anything, so it is never
   * altered.
   */
  private static final ExportGroup EMPTY = new ExportGroup(Collections.emptyMap());

  private final Map<ExportItemType, List<List<MappedValue>>> rows;

  private ExportGroup(Map<ExportItemType, List<List<MappedValue>>> rows) {
    this.rows = rows;
  }

  public static ExportGroup empty() { return EMPTY; }

  public static ExportGroup of(MappedValue value) {
    Map<ExportItemType, List<List<MappedValue>>> rows = new LinkedHashMap<>();
    List<List<MappedValue>> tableRows = new ArrayList<>();
    // This row cannot grow; combine builds a new list before adding to it.
    tableRows.add(Collections.singletonList(value));
    rows.put(value.getCategory().getItemType(), tableRows);
    return new ExportGroup(rows);
  }

  /**
   * The values of both groups; a table with one row on each side gets one row holding both.
   */
  public ExportGroup combine(ExportGroup other) {
    Map<ExportItemType, List<List<MappedValue>>> all = copyRows();
    other.rows.forEach((table, otherRows) -> {
      List<List<MappedValue>> own = all.get(table);
      if (own == null) {
        all.put(table, new ArrayList<>(otherRows));
      } else if (own.size() == 1 && otherRows.size() == 1) {
        List<MappedValue> row = new ArrayList<>(own.get(0));
        row.addAll(otherRows.get(0));
        own.set(0, row);
      } else {
        own.addAll(otherRows);
      }
    });
    return new ExportGroup(all);
  }

  /**
   * The rows of both groups, kept apart.
   */
  public ExportGroup merge(ExportGroup other) {
    Map<ExportItemType, List<List<MappedValue>>> all = copyRows();
    // Rows from the other group are appended after this group's rows, and new tables come after
    // the existing ones.
    other.rows.forEach((table, otherRows) -> all.computeIfAbsent(table, t -> new ArrayList<>()).addAll(otherRows));
    return new ExportGroup(all);
  }

  private Map<ExportItemType, List<List<MappedValue>>> copyRows() {
    Map<ExportItemType, List<List<MappedValue>>> copy = new LinkedHashMap<>();
    // Each table's row list is copied, so appends made by combine and merge never reach this
    // group.
    rows.forEach((table, tableRows) -> copy.put(table, new ArrayList<>(tableRows)));
    return copy;
  }

  public Map<ExportItemType, List<List<MappedValue>>> getRows() {
    return Collections.unmodifiableMap(rows);
  }

  /**
   * The first value bound to the given column, or null.
   */
  public MappedValue valueFor(ExportCategory category) {
    for (List<List<MappedValue>> tableRows : rows.values()) {
      for (List<MappedValue> row : tableRows) {
        for (MappedValue value : row) {
          // Matches by identity; tables are searched in first-met order and rows in order.
          if (value.getCategory() == category) {
            return value;
          }
        }
      }
    }
    return null;
  }
}
