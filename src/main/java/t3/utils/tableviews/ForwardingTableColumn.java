/*
 * Wraps another TableColumnModel and passes every call to it unchanged; because the class is not
 * final, a subclass can override chosen methods while the rest keep the wrapped column's
 * behaviour. State lives only in the delegate: widths, listeners, providers, data and owner set
 * through this wrapper are stored there, and the wrapped column stays reachable through
 * getDelegate.
 */
package t3.utils.tableviews;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * A column delegate which forwards calls to an internal delegate instance.
 */
public class ForwardingTableColumn implements TableColumnModel {

  /* QUANTITY: the delegate */
  private final TableColumnModel delegate;

  /**
   * Constructs a new {@link ForwardingTableColumn} with the given delegate.
   * 
   * @throws NullPointerException if delegate is null
   */
  public ForwardingTableColumn(TableColumnModel delegate) {
    // Checking here means a null delegate fails at construction instead of on the first forwarded
    // call.
    Preconditions.checkNotNull(delegate);
    this.delegate = delegate;
  }

  /**
   * Returns the delegate instance.
   */
  public TableColumnModel getDelegate() {
    return this.delegate;
  }

  @Override
  public String getName() {
    return this.delegate.getName();
  }

  @Override
  public int getWidth() {
    return this.delegate.getWidth();
  }

  @Override
  public String getText() {
    return this.delegate.getText();
  }

  @Override
  public void setWidth(int arg0) {
    // Any change test and listener notification happen in the delegate; the wrapper adds none.
    this.delegate.setWidth(arg0);
  }

  @Override
  public int getCurrentWidth() {
    return this.delegate.getCurrentWidth();
  }

  @Override
  public void setWidthQuietly(int arg0) {
    // Like setWidth, this adds no behaviour; whether listeners hear of it is up to the delegate.
    this.delegate.setWidthQuietly(arg0);
  }

  @Override
  public void addListener(ColumnListener arg0) {
    // Listeners register on the delegate, so they see events it raises whether the change came
    // through this wrapper or directly.
    this.delegate.addListener(arg0);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public void forEachListener(Consumer arg0) {
    this.delegate.forEachListener(arg0);
  }

  @Override
  public void setText(String arg0) {
    this.delegate.setText(arg0);
  }

  @Override
  public void setLabelProvider(CellLabelProvider2 arg0) {
    this.delegate.setLabelProvider(arg0);
  }

  @Override
  public void setOrder(int arg0) {
    this.delegate.setOrder(arg0);
  }

  @Override
  public void setEditingPolicy(CellEditingSupport arg0) {
    this.delegate.setEditingPolicy(arg0);
  }

  @Override
  public CellLabelProvider2 getLabelProvider() {
    return this.delegate.getLabelProvider();
  }

  @Override
  public int getOrder() {
    return this.delegate.getOrder();
  }

  @Override
  public CellEditingSupport getEditingPolicy() {
    return this.delegate.getEditingPolicy();
  }

  @Override
  public Object getData() {
    return this.delegate.getData();
  }

  @Override
  public Object getDataAs(@SuppressWarnings("rawtypes") Class arg0) {
    // The cast and its null-on-mismatch behaviour belong to the delegate.
    return this.delegate.getDataAs(arg0);
  }

  @Override
  public void setData(Object arg0) {
    this.delegate.setData(arg0);
  }

  @Override
  public Image getImage() {
    return this.delegate.getImage();
  }

  @Override
  public void setImage(Image arg0) {
    this.delegate.setImage(arg0);
  }

  @Override
  public void setColumnList(ColumnCollection arg0) {
    // The owner is recorded on the delegate, not on this wrapper.
    this.delegate.setColumnList(arg0);
  }

}
