package t3.utils.tableviews;

/**
 * Interface informed of changes in {@link TableColumnModel}'s.
 */
public interface ColumnListener {

  /**
   * Called by {@link TableColumnModel columns} when they receive a click on the column header.
   */
  public default void onHeaderClicked() {}

  /**
   * Called by {@link TableColumnModel columns} when their width changes.
   */
  public default void onWidthChanged() {}
}
