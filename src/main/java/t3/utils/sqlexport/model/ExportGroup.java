package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The column values a mapping produced for one document, in the order they were added. Immutable;
 * combine returns a new group.
 */
public class ExportGroup {
  private static final ExportGroup EMPTY = new ExportGroup(Collections.emptyList());

  private final List<MappedValue> values;

  private ExportGroup(List<MappedValue> values) {
    this.values = values;
  }

  public static ExportGroup empty() { return EMPTY; }

  public static ExportGroup of(MappedValue value) {
    return new ExportGroup(Collections.singletonList(value));
  }

  public ExportGroup combine(ExportGroup other) {
    List<MappedValue> all = new ArrayList<>(values);
    all.addAll(other.values);
    return new ExportGroup(all);
  }

  /**
   * The first value bound to the given column, or null.
   */
  public MappedValue valueFor(ExportCategory category) {
    for (MappedValue value : values) {
      if (value.getCategory() == category) {
        return value;
      }
    }
    return null;
  }
}
