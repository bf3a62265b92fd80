/*
 * Names left, right or no alignment for use within this package.
 */
package t3.utils.tableviews;

enum Alignment {
  LEFT, RIGHT, NONE;
}
