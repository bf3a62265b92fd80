package t3.utils.tableviews;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

/**
 * A JFace table viewer driven by {@link TableColumnModel column models}: label providers, editing policies, header
 * sorting, context menu and key events for its {@link TableViewerListener listeners}.
 */
public class TableViewerHost {

  final Composite                 parent;

  final TableViewer               viewer;

  final Menu                      menu;

  final List<TableViewerListener> listeners = new ArrayList<>();

  final ColumnCollection          columns;

  final ColumnSorter              sorter;

  RowFilter                       rowFilter;

  TableSupport                    support;

  private List<?>                 rows      = new ArrayList<>();

  public TableViewerHost(Composite parent, int style) {
    this.parent = parent;
    this.viewer = new TableViewer(parent, style | SWT.FULL_SELECTION);
    this.columns = new ColumnCollection(this);
    this.sorter = new ColumnSorter(this);
    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    menu = new Menu(table);
    menu.addMenuListener(new ContextMenuAdapter(this));
    table.setMenu(menu);
    table.addKeyListener(new KeyForwarder(this));
    table.addListener(SWT.EraseItem, new DetailMaskListener(this));
  }

  public TableViewer getViewer() {
    return viewer;
  }

  public Table getTable() {
    return viewer.getTable();
  }

  public ColumnCollection getColumns() {
    return columns;
  }

  public void addListener(TableViewerListener listener) {
    listeners.add(listener);
  }

  public void setInput(List<?> rows) {
    this.rows = rows;
    viewer.setInput(rows);
  }

  /**
   * Keeps only the rows the filter accepts and sorts by its comparison.
   */
  public void setRowFilter(RowFilter filter) {
    this.rowFilter = filter;
    viewer.setFilters(new ViewerFilter() {
      @Override
      public boolean select(Viewer v, Object parentElement, Object element) {
        return rowFilter.accepts(rows.indexOf(element));
      }
    });
  }

  /**
   * Adds a table column shown through this model.
   */
  public void addColumn(TableColumnModel model) {
    TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
    ColumnEntry entry = new ColumnEntry(this, model, viewerColumn, columns.size());
    entry.column.setText(model.getText());
    entry.column.setImage(model.getImage());
    entry.column.setWidth(model.getWidth());
    entry.labelProvider = new ModelLabelProvider(model);
    viewerColumn.setLabelProvider(entry.labelProvider);
    viewerColumn.setEditingSupport(new ColumnEditingSupport(this, viewer, model.getEditingPolicy()));
    entry.selectionListener = new HeaderClickHandler(this, model);
    entry.column.addSelectionListener(entry.selectionListener);
    entry.column.addSelectionListener(new ColumnSortListener(sorter));
    entry.resizeListener = new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        if (entry.column.getResizable()) model.setWidth(entry.column.getWidth());
      }
    };
    entry.column.addControlListener(entry.resizeListener);
    columns.entries.add(entry);
    model.setColumnList(columns);
    if (support != null) support.update();
  }

  /**
   * Shows at most this many columns at a time.
   */
  public void setColumnPageSize(int pageSize) {
    support = new TableSupport(this, pageSize);
    support.apply();
  }

  public void scrollColumnsForward() {
    support.scrollForward();
  }

  /**
   * Whether the column at this position is inside the shown window.
   */
  public boolean isColumnShown(int index) {
    return support == null || support.isShown(index);
  }

  static class ModelLabelProvider extends ColumnLabelProvider {

    final TableColumnModel model;

    ModelLabelProvider(TableColumnModel model) {
      this.model = model;
    }

    @Override
    public String getText(Object element) {
      return model.getLabelProvider().getText(element);
    }

    @Override
    public Image getImage(Object element) {
      return model.getLabelProvider().getImage(element);
    }

    @Override
    public Color getBackground(Object element) {
      return model.getLabelProvider().getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
      return model.getLabelProvider().getForeground(element);
    }

    @Override
    public Font getFont(Object element) {
      return model.getLabelProvider().getFont(element);
    }

    @Override
    public String getToolTipText(Object element) {
      return model.getLabelProvider().getToolTipText(element);
    }
  }
}
