package t3.utils.tableviews;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * The model for a column and its cell contents in a {@link TableViewer}.
 */
public interface TableColumnModel {

  /**
   * Returns the internal name for this column.
   */
  public String getName();

  /**
   * Returns the width for this column.
   */
  public int getWidth();

  /**
   * Sets the current width of the column to this value.
   */
  public void setWidth(int arg0);

  /**
   * Returns the current width of the column.
   */
  public int getCurrentWidth();

  /**
   * Sets the width of the column without updating listeners.
   */
  public void setWidthQuietly(int arg0);

  /**
   * Returns the display text for this table header
   */
  public String getText();

  /**
   * Registers the given column listener to receive events.
   */
  public void addListener(ColumnListener arg0);

  /**
   * Passes all column listeners to the given consumer
   */
  public void forEachListener(@SuppressWarnings("rawtypes") Consumer arg0);

  /**
   * Sets the display text for this table column
   */
  public void setText(String arg0);

  /**
   * Sets the label provider attached to this column
   */
  public void setLabelProvider(CellLabelProvider2 arg0);

  /**
   * Sets the order of this column
   */
  public void setOrder(int arg0);

  /**
   * Sets the editing policy of this column
   */
  public void setEditingPolicy(CellEditingSupport arg0);

  /**
   * Returns the current label provider for this column
   */
  public CellLabelProvider2 getLabelProvider();

  /**
   * Returns the order of this column.
   */
  public int getOrder();

  /**
   * Returns a policy which specifies how and whether the table can edit this column.
   */
  public CellEditingSupport getEditingPolicy();

  /**
   * Returns the data associated with this column.
   */
  public Object getData();

  /**
   * Returns the data associated with this column cast to the given type, or null if a {@link ClassCastException}
   * occurs.
   */
  public Object getDataAs(@SuppressWarnings("rawtypes") Class arg0);

  /**
   * Sets the data associated with this column
   */
  public void setData(Object arg0);

  /**
   * Returns the image of this column, or null
   */
  public Image getImage();

  /**
   * Sets the image of this column
   */
  public void setImage(Image arg0);

  /**
   * Assigns the owner of this column.
   */
  public void setColumnList(ColumnCollection arg0);
}
