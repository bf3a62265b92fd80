package t3.utils.tableviews;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * How and whether the cells of a {@link TableColumnModel column} can be edited.
 */
public interface CellEditingSupport {

  /**
   * Whether the cell of this row element can be edited.
   */
  public boolean canEdit(Object element);

  /**
   * Returns the editor for the cell of this row element, or null for none.
   */
  public default CellEditor getCellEditor(Object element, Composite parent) {
    // Default: no editor, even where canEdit says yes.
    return null;
  }

  /**
   * Returns the value the editor starts with.
   */
  public default Object getValue(Object element) {
    // Default: the editor starts with null.
    return null;
  }

  /**
   * Stores the edited value.
   */
  public default void setValue(Object element, Object value) {}
}
