/*
 * Builds a panel that holds a single-column JFace tree viewer with tall rows, drawn without a
 * focus highlight, on a theme-aware background. On macOS the panel has no native border and paints
 * its own outline instead. The constructor must call createTree before setting the background,
 * because viewer exists only after createTree runs. The selection helpers pick a top-level item by
 * index, check that it carries a TreeRow and select it through selectNode, and clear the selection
 * in every other case.
 */
package app.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.viewers.LabelProviderWrapper;

/**
 * An Eclipse widget that shows hierarchical data.
 */
public class TreeViewPanel extends Composite {

  protected TreeViewer viewer;

  protected TreeColumnLayout columnLayout;

  protected TreeViewerColumn typeColumn;

  protected int padding = DisplayDpi.scaleY(5);

  protected int extraHeight = 0;

  /**
   * Adds two extra scaled pixels on every platform except macOS.
   */
  protected int rowHeight = DisplayDpi.scaleY(5) + (Platform.isMac() ? 0 : DisplayDpi.scaleY(2));

  public TreeViewPanel(Composite parent) {
    super(parent, Platform.isMac() ? SWT.NONE : SWT.BORDER);

    setLayoutData(GridDataBuilder.create()
      .grab(true, true)
      .build());

    setLayout(GridLayoutBuilder.create()
      .margins(1, 1)
      .build());

    createTree();

    // Themed apps use the theme's primary-background color; all others get system white.
    viewer.getTree().setBackground(ThemeManager.instance.isThemed() ? Theme.getColor("primary-background") : Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
  }

  protected void createTree() {
    Composite treeContainer = new Composite(this, SWT.NONE);
    treeContainer.setLayoutData(GridDataBuilder.create()
      .grab(true, true)
      .build());

    // A TreeColumnLayout must be the layout of a composite whose only child is the tree, hence the
    // separate container.
    columnLayout = new TreeColumnLayout();
    treeContainer.setLayout(columnLayout);

    Tree tree = (Tree) TextFactory.treeFactory.create(treeContainer);
    tree.setLayoutData(GridDataBuilder.create()
      .grab(true, true)
      .build());

    if (Platform.isMac()) {
      int lineWidth = DisplayDpi.scaleX(1);
      // The line color is chosen once at creation from the dark or light setting, so a later theme
      // switch does not change it.
      Color lineColor = ThemeManager.instance.isDark() ? ThemeColors.rgb(86, 86, 86) : ThemeColors.rgb(197, 197, 197);
      addPaintListener(e -> {
        Rectangle bounds = getBounds();
        e.gc.setForeground(lineColor);
        e.gc.drawRectangle(bounds.x, bounds.y, bounds.width - lineWidth, bounds.height - lineWidth);
      });
    }

    // Every row is measured at three font lines high and at the full client-area width.
    setRowHeight(tree);

    viewer = new TreeViewer(tree);
    // Hash lookup finds items by element faster, but the row elements need consistent equals and
    // hashCode.
    viewer.setUseHashlookup(true);

    // Level 2 expands the top-level rows so that their children show as soon as input is set.
    viewer.setAutoExpandLevel(2);

    viewer.getControl().addListener(SWT.MeasureItem, event -> {
      // NOOP
    });
    // do not draw the focus highlight
    viewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);

    viewer.getTree().setToolTipText("");

    typeColumn = new TreeViewerColumn(viewer, SWT.NONE);
    // Weight 1 on the only column lets it fill the whole tree width.
    columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
    typeColumn.getColumn().setText("Type");
    typeColumn.setLabelProvider(new TreeRowLabelProvider(this, new LabelProviderWrapper(new ColumnLabelProvider())));

    viewer.setContentProvider(new TreeContentProvider(this));

    viewer.getTree().setHeaderVisible(false);
  }

  /**
   * Overridable hooks that take the row data; the defaults ignore it and return dark gray, the
   * theme background and a null font.
   */
  protected Color getDefaultForeground(Object data) {
    return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
  }

  protected Color getDefaultBackground(Object data) {
    return ThemeUtils.getBackground();
  }

  protected Font getDefaultFont(Object data) {
    return null;
  }

  private void setRowHeight(final Tree tree) {
    tree.addListener(SWT.MeasureItem, event -> {
      Rectangle clientArea = tree.getClientArea();
      int width = clientArea.width;

      FontMetrics fontMetrics = event.gc.getFontMetrics();
      // E.g. a 15-pixel font line gives 45-pixel rows.
      event.height = fontMetrics.getHeight() * 3;
      event.width = width;
    });
  }

  public void selectNode(TreeRow treeRow) {
    // Refreshing first makes sure an item exists for treeRow. Redraw is suspended while the
    // selection reveals the row and is restored in finally, even if setSelection throws.
    viewer.refresh();
    viewer.getTree().setRedraw(false);
    try {
      viewer.setSelection(new StructuredSelection(treeRow), true);
    } finally {
      viewer.getTree().setRedraw(true);
    }
  }

  public void selectRow(int row) {
    // Only the empty tree is checked; a negative or too large row makes getItem throw
    // IllegalArgumentException.
    if(viewer.getTree().getItemCount() <= 0) {
      clearSelection();
      return;
    }

    // Only top-level items are indexed, so row counts among the roots, not among the visible
    // lines.
    TreeItem treeItem = viewer.getTree().getItem(row);
    if(DisplayDpi.isNullOrDisposed(treeItem)) {
      clearSelection();
      return;
    }

    Object rowData = treeItem.getData();
    if (rowData instanceof TreeRow) {
      selectNode((TreeRow) rowData);
    }else {
      clearSelection();
    }
  }

  /**
   * Same steps as selectRow(0).
   */
  public void selectFirst() {
    if(viewer.getTree().getItemCount() <= 0) {
      clearSelection();
      return;
    }

    TreeItem treeItem = viewer.getTree().getItem(0);
    if(DisplayDpi.isNullOrDisposed(treeItem)) {
      clearSelection();
      return;
    }

    Object rowData = treeItem.getData();
    if (rowData instanceof TreeRow) {
      selectNode((TreeRow) rowData);
    }else {
      clearSelection();
    }
  }

  public void clearSelection() {
    viewer.setSelection(StructuredSelection.EMPTY);
    viewer.refresh();
  }

  public void addSelectionListener(ISelectionChangedListener listener) {
    viewer.addSelectionChangedListener(listener);
  }

  public TreeViewer getViewer() {
    return viewer;
  }

}
