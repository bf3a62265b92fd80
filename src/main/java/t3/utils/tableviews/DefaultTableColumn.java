package t3.utils.tableviews;

import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * The default implementation of {@link TableColumnModel}.
 */
public final class DefaultTableColumn implements TableColumnModel {

  /* QUANTITY: default label provider - if no label provider is set, this will be used */
  private final CellLabelProvider2 defaultLabels;

  /* QUANTITY: default editing policy - if no editing policy is set, this will be used */
  private final CellEditingSupport defaultEditing;

  /* QUANTITY: the internal name of this column */
  private final String             name;

  /* QUANTITY: the current width */
  private int                      width;

  /* QUANTITY: the display text of this column */
  private String                   text;

  /* QUANTITY: the label provider */
  private CellLabelProvider2       labelProvider;

  /* QUANTITY: the column order */
  private int                      order;

  /* QUANTITY: the editing policy */
  private CellEditingSupport       editingPolicy;

  /* QUANTITY: the data pack of this column */
  private Object                   data;

  /* QUANTITY: the image assigned to this column */
  private Image                    image;

  /* QUANTITY: the collection which contains this column */
  private ColumnCollection         columnList;

  /* QUANTITY: the listeners of all column actions */
  private final Set                listeners;

  /**
   * Constructs a new {@link DefaultTableColumn} with default configuration. Width and order are initialized to 0.
   */
  public DefaultTableColumn() {
    // Delegates with a null name; getName() then returns null for this column.
    this(null);
  }

  public DefaultTableColumn(String name) {
    // The fallback label provider and editing policy are built once per column and kept, so
    // getLabelProvider() and getEditingPolicy() never return null.
    this.defaultLabels = new ComboSelectionListener(this);
    this.defaultEditing = new DefaultEditingPolicy(this);

    // Listeners are held in a HashSet, so adding the same listener twice registers it once and the
    // notification order is not fixed.
    this.listeners = new HashSet();
    this.order = 0;
    this.name = name;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public int getWidth() {
    return this.width;
  }

  @Override
  public String getText() {
    return Strings.nullToEmpty(text);
  }

  @Override
  public void setWidth(int arg0) {
    // Setting the same width again does nothing and fires no event.
    if (this.width != arg0) {
      this.width = arg0;
      // The new width is stored even when the column has no owner or its owner does not list it,
      // but listeners only hear of it once the owning collection has been updated.
      if (columnList != null) {
        int targetIndex = columnList.indexOf(this);
        if (targetIndex != -1) {
          columnList.setWidthAt(targetIndex, width);
          forEachListener((listener) -> ((ColumnListener) listener).onWidthChanged());
        }
      }
    }
  }

  @Override
  public int getCurrentWidth() {
    return this.width;
  }

  /**
   * Stores the width without touching the owning collection and without notifying listeners.
   */
  @Override
  public void setWidthQuietly(int arg0) {
    this.width = arg0;
  }

  @Override
  public void addListener(ColumnListener arg0) {
    this.listeners.add(arg0);
  }

  @Override
  public void forEachListener(@SuppressWarnings("rawtypes") Consumer arg0) {
    this.listeners.forEach(arg0);
  }

  @Override
  public void setText(String arg0) {
    this.text = arg0;
  }

  @Override
  public void setLabelProvider(CellLabelProvider2 arg0) {
    this.labelProvider = arg0;
  }

  @Override
  public void setOrder(int arg0) {
    this.order = arg0;
  }

  @Override
  public void setEditingPolicy(CellEditingSupport arg0) {
    this.editingPolicy = arg0;
  }

  @Override
  public CellLabelProvider2 getLabelProvider() {
    // A null label provider, whether never set or cleared later, falls back to the default.
    return Optional.ofNullable(labelProvider).orElse(defaultLabels);
  }

  @Override
  public int getOrder() {
    return this.order;
  }

  @Override
  public CellEditingSupport getEditingPolicy() {
    // A null editing policy falls back to the default in the same way.
    return Optional.ofNullable(editingPolicy).orElse(defaultEditing);
  }

  @Override
  public Object getData() {
    return this.data;
  }

  @Override
  public Object getDataAs(@SuppressWarnings("rawtypes") Class arg0) {
    try {
      // A null data value casts to null, so null comes back both for missing data and for data of
      // the wrong type.
      return arg0.cast(getData());
    } catch (ClassCastException exc) {
      return null;
    }
  }

  @Override
  public void setData(Object arg0) {
    this.data = arg0;
  }

  @Override
  public Image getImage() {
    return this.image;
  }

  @Override
  public void setImage(Image arg0) {
    this.image = arg0;
  }

  @Override
  public void setColumnList(ColumnCollection arg0) {
    this.columnList = arg0;
  }

}
