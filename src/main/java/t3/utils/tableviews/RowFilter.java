/*
 * Declares an int-based acceptance test and a three-argument comparison.
 */
package t3.utils.tableviews;

public interface RowFilter {

  public boolean accepts(int start);

  public int compare(int arg0, Object arg1, Object arg2);

}
