package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Base of the widget factories: create(parent) makes one widget; the subclasses pick the style
 * through the shared table, tree and toolbar builders.
 */
public abstract class WidgetFactoryBase<T extends Widget> {

  /**
   * This DEFAULT makes trees; it is unrelated to TextFactory.DEFAULT, which makes texts.
   */
  public static final WidgetFactoryBase<Tree> DEFAULT = new TreeFactory();

  public abstract T create(Composite parent);

  protected ToolBar newToolBar(Composite parent, int style) {
    return new ToolBar(parent, style);
  }

  /**
   * Flags in order: header visible, lines visible, multi selection, border, full row selection,
   * check boxes, scroll bars.
   */
  protected Table newTable(Composite parent, boolean header, boolean lines, boolean multi,
      boolean border, boolean fullSelection, boolean check, boolean scroll) {
    // Header and lines are not style bits, so they can only be set after creation.
    Table table = new Table(parent, style(multi, border, fullSelection, check, scroll));
    table.setHeaderVisible(header);
    table.setLinesVisible(lines);
    return table;
  }

  /**
   * Same flags as newTable.
   */
  protected Tree newTree(Composite parent, boolean header, boolean lines, boolean multi,
      boolean border, boolean fullSelection, boolean check, boolean scroll) {
    Tree tree = new Tree(parent, style(multi, border, fullSelection, check, scroll));
    tree.setHeaderVisible(header);
    tree.setLinesVisible(lines);
    return tree;
  }

  private static int style(boolean multi, boolean border, boolean fullSelection, boolean check,
      boolean scroll) {
    // Exactly one of MULTI and SINGLE is always set.
    int style = multi ? SWT.MULTI : SWT.SINGLE;
    if (border) {
      style |= SWT.BORDER;
    }
    if (fullSelection) {
      style |= SWT.FULL_SELECTION;
    }
    if (check) {
      style |= SWT.CHECK;
    }
    if (scroll) {
      // The one flag adds both scroll bars; one alone cannot be asked for.
      style |= SWT.H_SCROLL | SWT.V_SCROLL;
    }
    return style;
  }
}
