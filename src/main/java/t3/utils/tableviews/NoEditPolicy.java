/*
 * Refuses every edit, and each edit check also asks the table support to scroll backward.
 */
package t3.utils.tableviews;

class NoEditPolicy implements CellEditingSupport {

  final TableSupport support;

  NoEditPolicy(TableSupport support) {
    this.support = support;
  }

  @Override
  public boolean canEdit(@SuppressWarnings("unused") Object arg0) {
    support.scrollBackward();
    return false;
  }

}
