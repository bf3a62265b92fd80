/*
 * Labels every cell of its column with a fixed ellipsis and a tooltip inviting a double-click.
 */
package t3.utils.tableviews;

class EllipsisLabelProvider extends ColumnLabelProvider2 {

  final TableSupport support;

  EllipsisLabelProvider(TableSupport support) {
    this.support = support;
  }

  @Override
  public String getText(Object arg0) {
    return "...";
  }

  @Override
  public String getToolTipText(Object arg0) {
    return "Double-click to view more";
  }

}
