package t3.utils.tableviews;

/**
 * The label provider of a column that was given none: shows the row element's string form.
 */
class ComboSelectionListener implements CellLabelProvider2 {

  final TableColumnModel column;

  ComboSelectionListener(TableColumnModel column) {
    this.column = column;
  }

  @Override
  public String getText(Object element) {
    return String.valueOf(element);
  }

}
