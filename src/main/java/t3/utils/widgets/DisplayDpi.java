package t3.utils.widgets;

import org.apache.commons.text.WordUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.tabfolder.support.StyledTabItem;

/**
 * Static SWT helpers: disposed checks, runners on the UI thread that skip disposed widgets, DPI
 * scaling, separators, spacers and help icons, tab items, submenus, borders and colours.
 */
public final class DisplayDpi {

  private static final int BASE_DPI = 96;
  private static final int AVERAGE_CHAR_WIDTH = 7;

  private DisplayDpi() {
  }

  // liveness

  public static boolean isDisposed(Widget widget) {
    // Null counts as disposed, so every check built on this one is null-safe.
    return widget == null || widget.isDisposed();
  }

  public static boolean isNullOrDisposed(Widget widget) {
    return isDisposed(widget);
  }

  public static boolean isInvalid(Widget widget) {
    return isDisposed(widget);
  }

  public static boolean isAlive(Widget widget) {
    return !isDisposed(widget);
  }

  public static boolean isUsable(Widget widget) {
    return !isDisposed(widget);
  }

  /**
   * True when every control is alive and enabled.
   */
  public static boolean isAllowed(Control... controls) {
    // An empty list of controls counts as allowed.
    for (Control control : controls) {
      if (isDisposed(control) || !control.getEnabled()) {
        return false;
      }
    }
    return true;
  }

  /**
   * No dialog can be shown over a missing or disposed shell.
   */
  public static boolean isDialogSuppressed(Shell shell) {
    return isDisposed(shell);
  }

  // UI thread

  public static Display getDisplay() {
    return Display.getDefault();
  }

  /**
   * Runs at once on the UI thread, otherwise posts the runnable to it.
   */
  public static void runInUi(Runnable runnable) {
    // Display.getDefault creates the display on the calling thread when none exists yet.
    Display display = getDisplay();
    if (display.getThread() == Thread.currentThread()) {
      // On the UI thread the runnable finishes before this returns; from any other thread it runs
      // later.
      runnable.run();
    } else {
      display.asyncExec(runnable);
    }
  }

  /**
   * As runInUi(Runnable), skipped when the widget is disposed before the runnable gets its turn.
   */
  public static void runInUi(Widget widget, Runnable runnable) {
    // The disposed check happens when the runnable runs, not when it is posted.
    runInUi(() -> runIfNotDisposed(widget, runnable));
  }

  public static void runOnUiThread(Runnable runnable) {
    runInUi(runnable);
  }

  public static void runInUiThread(Runnable runnable) {
    runInUi(runnable);
  }

  public static void runOnDisplay(Runnable runnable) {
    runInUi(runnable);
  }

  public static void runWithShell(Shell shell, Runnable runnable) {
    runInUi(shell, runnable);
  }

  /**
   * Runs on the UI thread and waits for it; skipped when the widget is disposed.
   */
  public static void runNow(Widget widget, Runnable runnable) {
    // Blocks the caller until done; on the UI thread it runs at once.
    syncExec(widget, runnable);
  }

  public static void runIfNotDisposed(Widget widget, Runnable runnable) {
    if (!isDisposed(widget)) {
      runnable.run();
    }
  }

  /**
   * Always posts the runnable to the UI thread, even when called on it.
   */
  public static void asyncExec(Runnable runnable) {
    getDisplay().asyncExec(runnable);
  }

  public static void asyncExec(Display display, Runnable runnable) {
    display.asyncExec(runnable);
  }

  /**
   * Posts the runnable to the UI thread; it is skipped if the widget is disposed by then.
   */
  public static void asyncExec(Widget widget, Runnable runnable) {
    // Checked first because getDisplay cannot be asked of a null or disposed widget. Checked again
    // when the runnable gets its turn.
    if (isDisposed(widget)) {
      return;
    }
    widget.getDisplay().asyncExec(() -> runIfNotDisposed(widget, runnable));
  }

  public static void asyncExecIfAlive(Widget widget, Runnable runnable) {
    asyncExec(widget, runnable);
  }

  public static void runLater(Widget widget, Runnable runnable) {
    asyncExec(widget, runnable);
  }

  public static void runWhenReady(Widget widget, Runnable runnable) {
    asyncExec(widget, runnable);
  }

  public static void runAsync(Runnable runnable) {
    asyncExec(runnable);
  }

  public static void runAsync(Display display, Runnable runnable) {
    asyncExec(display, runnable);
  }

  public static void runInUiLater(Runnable runnable) {
    asyncExec(runnable);
  }

  public static void runOnUiThreadLater(Runnable runnable) {
    asyncExec(runnable);
  }

  /**
   * Posts the runnable to the UI thread; when the owner is a widget, a disposed owner skips it.
   */
  public static void runInDisplay(Object owner, Runnable runnable) {
    // An owner that is not a widget, null included, gets no disposed check.
    if (owner instanceof Widget) {
      asyncExec((Widget) owner, runnable);
    } else {
      asyncExec(runnable);
    }
  }

  public static void syncExec(Runnable runnable) {
    getDisplay().syncExec(runnable);
  }

  public static void syncExec(Widget widget, Runnable runnable) {
    if (isDisposed(widget)) {
      return;
    }
    // The caller waits. A widget disposed before the runnable's turn skips it.
    widget.getDisplay().syncExec(() -> runIfNotDisposed(widget, runnable));
  }

  public static void runSynchronized(Object lock, Runnable runnable) {
    // The lock is held for the whole run, so a long runnable blocks every other caller on the same
    // lock.
    synchronized (lock) {
      runnable.run();
    }
  }

  // DPI

  public static int getDpiX() {
    return getDisplay().getDPI().x;
  }

  public static int getDpiY() {
    return getDisplay().getDPI().y;
  }

  public static double getScaleFactor() {
    // Horizontal DPI over 96, e.g. 144 DPI gives 1.5.
    return (double) getDpiX() / BASE_DPI;
  }

  /**
   * True when the display of the control is scaled above or below 96 DPI.
   */
  public static boolean isScaled(Control control) {
    // A disposed or null control falls back to the default display.
    Display display = isDisposed(control) ? getDisplay() : control.getDisplay();
    return display.getDPI().x != BASE_DPI;
  }

  public static int scale(int pixels) {
    // Horizontal DPI, used for sizes in either direction.
    return scaleX(pixels);
  }

  public static int scaleX(int pixels) {
    // Multiplies in float before dividing, so fractions round rather than truncate. 15 at 144 DPI
    // is 22.5, which rounds to 23; at 120 DPI, 18.75 gives 19.
    return Math.round((float) pixels * getDpiX() / BASE_DPI);
  }

  public static int scaleY(int pixels) {
    return Math.round((float) pixels * getDpiY() / BASE_DPI);
  }

  public static int scaleWidth(int pixels) {
    return scaleX(pixels);
  }

  public static int scaleHeight(int pixels) {
    return scaleY(pixels);
  }

  public static int convertWidth(int pixels) {
    return scaleX(pixels);
  }

  public static int convertHeight(int pixels) {
    return scaleY(pixels);
  }

  /**
   * Scales the size hints and minimum sizes of the control's GridData.
   */
  public static void applyScaling(Control control) {
    if (!(control.getLayoutData() instanceof GridData)) {
      return;
    }
    GridData data = (GridData) control.getLayoutData();
    // SWT.DEFAULT hints mean no hint and stay as they are.
    if (data.widthHint != SWT.DEFAULT) {
      data.widthHint = scaleX(data.widthHint);
    }
    if (data.heightHint != SWT.DEFAULT) {
      data.heightHint = scaleY(data.heightHint);
    }
    // Minimum sizes are scaled unconditionally; a second call on the same data scales everything
    // again.
    data.minimumWidth = scaleX(data.minimumWidth);
    data.minimumHeight = scaleY(data.minimumHeight);
  }

  /**
   * Moves every child that has a GridData by the offset, through its indents.
   */
  public static void applyOffset(Composite parent, Point offset) {
    for (Control child : parent.getChildren()) {
      if (child.getLayoutData() instanceof GridData) {
        GridData data = (GridData) child.getLayoutData();
        // Adds to the existing indents, so offsets from repeated calls accumulate. Children
        // without GridData are left alone.
        data.horizontalIndent += offset.x;
        data.verticalIndent += offset.y;
      }
    }
  }

  /**
   * macOS shows the table sort arrows the other way round, so the directions swap there.
   */
  public static int adjustSortDirection(int direction) {
    // "cocoa" is SWT's macOS platform. Values other than UP and DOWN pass through unchanged.
    if (!"cocoa".equals(SWT.getPlatform())) {
      return direction;
    }
    if (direction == SWT.UP) {
      return SWT.DOWN;
    }
    return direction == SWT.DOWN ? SWT.UP : direction;
  }

  // builders

  public static ToolItem addSeparator(ToolBar toolBar) {
    return new ToolItem(toolBar, SWT.SEPARATOR);
  }

  public static ToolItem addSeparator(ToolBar toolBar, int width) {
    return addToolSeparator(toolBar, width);
  }

  public static ToolItem addToolSeparator(ToolBar toolBar, int width) {
    ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
    // The width is given at 96 DPI and scaled.
    separator.setWidth(scaleX(width));
    return separator;
  }

  /**
   * A horizontal line across all columns of the parent's grid.
   */
  public static Label addSeparator(Composite parent) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    // Spans every grid column, so the line crosses the whole parent.
    separator.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false)
        .span(columnsOf(parent), 1).build());
    return separator;
  }

  /**
   * A vertical line with the given layout data.
   */
  public static Label addSeparator(Composite parent, GridData layoutData) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
    separator.setLayoutData(layoutData);
    return separator;
  }

  public static Label createSash(Composite parent) {
    return addSeparator(parent);
  }

  /**
   * Empty room of the given width in a toolbar.
   */
  public static ToolItem addSpacer(ToolBar toolBar, int width) {
    ToolItem spacer = new ToolItem(toolBar, SWT.SEPARATOR);
    // A separator item holding a control shows the control instead of a line, which leaves the
    // item as empty room.
    spacer.setControl(new Label(toolBar, SWT.NONE));
    spacer.setWidth(scaleX(width));
    return spacer;
  }

  public static Label createSpacer(Composite parent, GridData layoutData) {
    Label spacer = new Label(parent, SWT.NONE);
    spacer.setLayoutData(layoutData);
    return spacer;
  }

  public static Label addVerticalSpace(Composite parent) {
    // Ten pixels high at 96 DPI, across all columns.
    return createSpacer(parent, GridDataBuilder.fillDefaults().span(columnsOf(parent), 1)
        .hint(SWT.DEFAULT, scaleY(10)).build());
  }

  /**
   * A wrapping label across all columns, at most the given width wide.
   */
  public static Label addDescription(Composite parent, String text, int width) {
    Label label = new Label(parent, SWT.WRAP);
    label.setText(text);
    // The scaled width hint is where the text wraps.
    label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false)
        .span(columnsOf(parent), 1).hint(scaleX(width), SWT.DEFAULT).build());
    return label;
  }

  public static Button createCheckbox(Composite parent) {
    return new Button(parent, SWT.CHECK);
  }

  public static Label createWarningLabel(Composite parent) {
    Label label = new Label(parent, SWT.WRAP);
    label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
    label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    return label;
  }

  /**
   * A composite laid out in a grid of the given columns, filling the width, with borders painted
   * on the chosen edges.
   */
  public static Composite createBar(Composite parent, int columns, boolean top, boolean bottom,
      boolean left, boolean right) {
    Composite bar = new Composite(parent, SWT.NONE);
    bar.setLayout(GridLayoutBuilder.swtDefaults().numColumns(columns).build());
    bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    bar.addPaintListener(e -> drawBorders(e.gc, bar, top, bottom, left, right));
    return bar;
  }

  public static Composite createStatusComposite(Composite parent, int columns, boolean top,
      boolean bottom, boolean left, boolean right) {
    return createBar(parent, columns, top, bottom, left, right);
  }

  public static ToolBar addHelp(Composite parent, String text, int width) {
    return addHelpIcon(parent, text, width);
  }

  public static ToolBar addHelpIcon(Composite parent, String text) {
    return addHelpIcon(parent, text, 200);
  }

  /**
   * A flat "?" button whose tooltip is the text, wrapped to the width; clicking it opens the text
   * in a help shell.
   */
  public static ToolBar addHelpIcon(Composite parent, String text, int width) {
    ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
    setTooltip(toolBar, text, width);
    return toolBar;
  }

  /**
   * Gives the toolbar's first item (a "?" item when it has none) the help text as tooltip and a
   * help shell on click.
   */
  public static void setTooltip(ToolBar toolBar, String text, int width) {
    ToolItem item;
    // An existing first item is reused; otherwise a "?" push item is added.
    if (toolBar.getItemCount() > 0) {
      item = toolBar.getItem(0);
    } else {
      item = new ToolItem(toolBar, SWT.PUSH);
      item.setText("?");
    }
    // The wrap column is the width over an average character width of 7 pixels, at least 20. Width
    // 200 gives 28; width 70 gives 20.
    String tooltip = WordUtils.wrap(text, Math.max(20, width / AVERAGE_CHAR_WIDTH));
    item.setToolTipText(tooltip);
    // Each call adds a further listener to the item.
    item.addSelectionListener(new HelpShellOpener(toolBar, text, SWT.NONE, item, tooltip));
  }

  public static StyledTabItem createTabItem(CTabFolder folder, int style) {
    // Appends after the existing tabs.
    return createTabItem(folder, style, folder.getItemCount());
  }

  public static StyledTabItem createTabItem(CTabFolder folder, int style, int index) {
    return new StyledTabItem(folder, style, index);
  }

  /**
   * The tab item whose control holds the given control, searching up through the parents.
   */
  public static CTabItem findTabItem(Control control) {
    Control child = control;
    // Walks up until a CTabFolder holds the current ancestor as an item's control. Reaching the
    // top, where the parent is null, gives null.
    while (!isDisposed(child)) {
      Composite parent = child.getParent();
      if (parent instanceof CTabFolder) {
        for (CTabItem item : ((CTabFolder) parent).getItems()) {
          // The ancestor must be the item's control itself.
          if (item.getControl() == child) {
            return item;
          }
        }
      }
      child = parent;
    }
    return null;
  }

  public static CTabItem findDockTab(Control control) {
    return findTabItem(control);
  }

  /**
   * A cascade item with its submenu, appended to the menu.
   */
  public static MappingTable createSubmenu(Menu menu, String text, Image image) {
    return createSubmenuAt(menu, text, image, menu.getItemCount());
  }

  public static MappingTable createSubmenuAt(Menu menu, String text, Image image, int index) {
    // The index must lie between 0 and the menu's item count, or SWT throws.
    MenuItem item = new MenuItem(menu, SWT.CASCADE, index);
    item.setText(text);
    item.setImage(image);
    Menu submenu = new Menu(menu);
    item.setMenu(submenu);
    return new MappingTable(submenu, item);
  }

  public static IInputValidator getValidator() {
    // Null and whitespace-only names are refused; any other text is accepted.
    return text -> text == null || text.trim().isEmpty() ? "The name must not be empty." : null;
  }

  // painting

  public static void drawBorders(GC gc, Control control, boolean top, boolean bottom, boolean left,
      boolean right) {
    drawBorders(gc, control, control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW),
        top, bottom, left, right);
  }

  /**
   * Draws one pixel lines in the colour on the chosen edges of the control.
   */
  public static void drawBorders(GC gc, Control control, Color color, boolean top, boolean bottom,
      boolean left, boolean right) {
    Point size = control.getSize();
    // The last pixel is at size - 1: a 100 x 20 control gets its right line at x 99 and its bottom
    // line at y 19.
    int x2 = size.x - 1;
    int y2 = size.y - 1;
    gc.setForeground(color);
    gc.setLineWidth(1);
    if (top) {
      gc.drawLine(0, 0, x2, 0);
    }
    if (bottom) {
      gc.drawLine(0, y2, x2, y2);
    }
    if (left) {
      gc.drawLine(0, 0, 0, y2);
    }
    if (right) {
      gc.drawLine(x2, 0, x2, y2);
    }
  }

  public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean bottom,
      boolean left, boolean right) {
    drawBorders(gc, control, color, top, bottom, left, right);
  }

  public static void drawSmoothBorder(GC gc, Control control, Color color) {
    drawSmoothBorder(gc, control, color, true, true, true, true);
  }

  public static void drawSmoothBorder(GC gc, Control control, Color color, boolean top,
      boolean bottom, boolean left, boolean right) {
    int antialias = gc.getAntialias();
    gc.setAntialias(SWT.ON);
    drawBorders(gc, control, color, top, bottom, left, right);
    // The GC's earlier antialias setting is put back for later drawing.
    gc.setAntialias(antialias);
  }

  public static void paintBorder(GC gc, Control control) {
    drawBorders(gc, control, true, true, true, true);
  }

  // colours, fonts, state

  public static int rgbToInt(RGB rgb) {
    // Packs as 0xRRGGBB: RGB 18, 52, 86 gives 0x123456.
    return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
  }

  public static RGB intToRgb(int value) {
    // Only the low 24 bits are read; higher bits are ignored.
    return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
  }

  public static void setBackground(Control control, Color color) {
    if (!isDisposed(control)) {
      control.setBackground(color);
    }
  }

  public static void setBackgroundDeep(Control control, Color color) {
    // Covers all descendants; setBackground skips disposed ones.
    setBackground(control, color);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        setBackgroundDeep(child, color);
      }
    }
  }

  public static void setForegroundDeep(Control control, Color color) {
    if (isDisposed(control)) {
      return;
    }
    control.setForeground(color);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        setForegroundDeep(child, color);
      }
    }
  }

  /**
   * Sets the background of the composite's descendants that are of the given type.
   */
  public static void setBackgroundFor(Composite parent, Color color, Class<?> type) {
    if (isDisposed(parent)) {
      return;
    }
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child)) {
        setBackground(child, color);
      }
      // Recurses into every composite, whether or not it matches the type.
      if (child instanceof Composite) {
        setBackgroundFor((Composite) child, color, type);
      }
    }
  }

  /**
   * Gives the composite's descendants the composite's own background.
   */
  public static void adapt(Composite composite) {
    // Uses the composite's current background; a later change needs another call.
    setBackgroundDeep(composite, composite.getBackground());
  }

  public static void applyTheme(Composite composite) {
    adapt(composite);
  }

  public static void styleComposite(Composite composite) {
    adapt(composite);
  }

  public static void styleTabFolder(CTabFolder folder) {
    folder.setSelectionBackground(folder.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
  }

  public static void applyHeaderFont(Control control) {
    control.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
  }

  public static void setEnabled(Control control, boolean enabled) {
    if (!isDisposed(control)) {
      control.setEnabled(enabled);
    }
  }

  public static void setEnabled(ToolItem item, boolean enabled) {
    if (!isDisposed(item)) {
      item.setEnabled(enabled);
    }
  }

  public static void setControlEnabled(Control control, boolean enabled) {
    setEnabled(control, enabled);
  }

  public static void setEnabledTree(Control control, boolean enabled) {
    setEnabled(control, enabled);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        setEnabledTree(child, enabled);
      }
    }
  }

  /**
   * Sets the menu on the control and on all its descendants.
   */
  public static void setMenu(Control control, Menu menu) {
    control.setMenu(menu);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        // All descendants share the one menu instance.
        setMenu(child, menu);
      }
    }
  }

  public static void setDropDownMenu(Control control, Menu menu) {
    // Only the control itself, unlike setMenu.
    control.setMenu(menu);
  }

  public static void relayout(Composite composite) {
    if (!isDisposed(composite)) {
      // Flushes cached sizes and lays out all descendants.
      composite.layout(true, true);
    }
  }

  public static void focus(Control control) {
    if (!isDisposed(control)) {
      control.setFocus();
    }
  }

  public static void activateShell(Shell shell) {
    if (!isDisposed(shell)) {
      shell.setActive();
    }
  }

  public static void restoreFocus(Shell shell) {
    if (!isDisposed(shell)) {
      shell.forceActive();
    }
  }

  public static void bringToFront(Shell shell) {
    if (isDisposed(shell)) {
      return;
    }
    // The shell is unminimised before it is forced active.
    shell.setMinimized(false);
    shell.forceActive();
  }

  public static void showMessage(Shell shell, String message) {
    // A disposed or null shell opens the dialog without a parent.
    MessageDialog.openInformation(isDisposed(shell) ? null : shell, "Information", message);
  }

  // settings

  public static PropertyStore getSettings(Shell shell) {
    // The shell is not used; every caller gets the one application store.
    return AppSettings.getInstance().getStore();
  }

  /**
   * Restores the sash weights stored under the key prefix and stores them again when the sash is
   * disposed.
   */
  public static void bindWeights(PropertyStore store, String prefix, SashForm sash) {
    // E.g. the prefix "editor." keys the weights as "editor.weights".
    String key = prefix + "weights";
    int[] weights = store.getIntArray(key, null);
    // Stored weights are applied only when their count matches the sash's current weight count;
    // otherwise the sash keeps its own weights.
    if (weights != null && weights.length == sash.getWeights().length) {
      sash.setWeights(weights);
    }
    sash.addDisposeListener(e -> {
      // Saved on dispose, so the next bindWeights with this key restores the last weights.
      store.putIntArray(key, sash.getWeights());
      store.save();
    });
  }

  private static int columnsOf(Composite parent) {
    // Parents without a GridLayout count as one column.
    return parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
  }
}
