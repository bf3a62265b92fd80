package t3.utils.tableviews;

/**
 * The editing policy of a column that was given none: its cells are read-only.
 */
class DefaultEditingPolicy implements CellEditingSupport {

  final TableColumnModel column;

  DefaultEditingPolicy(TableColumnModel column) {
    this.column = column;
  }

  @Override
  public boolean canEdit(Object element) {
    return false;
  }

}
