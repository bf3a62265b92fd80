/*
 * Gathers the widget factories as shared static instances, several names per instance, and keeps a
 * cache of greyed images. Each factory's create(parent) makes one widget in that parent. The two
 * factories defined here build a bordered single-line Text and a flat ToolBar with item text right
 * of the image. DEFAULT here is the Text factory, unlike WidgetFactoryBase.DEFAULT, which is a
 * Tree factory.
 */
package t3.utils.widgets;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * The shared widget factories: single-line texts, read-only combos, toolbars, tables and trees.
 */
public final class TextFactory {

  public static final WidgetFactoryBase<Text> TEXT = new TextWidgetFactory();
  /**
   * DEFAULT and textManualRedrawFactory are the same object as TEXT and make the same widget.
   */
  public static final WidgetFactoryBase<Text> DEFAULT = TEXT;
  public static final WidgetFactoryBase<Text> textManualRedrawFactory = TEXT;

  public static final WidgetFactoryBase<Combo> COMBO = new ComboFactory();
  public static final WidgetFactoryBase<Combo> READ_ONLY_COMBO = COMBO;
  public static final WidgetFactoryBase<Combo> comboFactory = COMBO;

  public static final ToolBarFactory TOOL_BAR = new ToolBarFactory();
  public static final ToolBarFactory TOOLBAR = TOOL_BAR;
  public static final ToolBarFactory INSTANCE = TOOL_BAR;
  public static final ToolBarFactory INFO = TOOL_BAR;
  public static final ToolBarFactory toolBars = TOOL_BAR;
  public static final ToolBarFactory toolBarFactory = TOOL_BAR;
  public static final WidgetFactoryBase<ToolBar> FLAT_TOOLBAR = new FlatToolBarFactory();

  public static final WidgetFactoryBase<Table> TABLE = new FullTableFactory();
  public static final HeaderTableFactory tables = new HeaderTableFactory();

  public static final TreeFactory TREE = new TreeFactory();
  public static final TreeFactory treeFactory = TREE;

  /**
   * The weak keys let an entry drop once its source image is no longer referenced elsewhere. The
   * greyed value is held strongly while its key lives.
   */
  private static final Map<Image, Image> DISABLED_IMAGES = new WeakHashMap<>();

  private TextFactory() {
  }

  /**
   * The greyed version of an image, made once per image. An image that is itself such a greyed
   * version is returned as it is.
   */
  public static Image toDisabledImage(Image image) {
    // This check stops a greyed image from being greyed again. containsValue scans every entry, so
    // it costs time linear in the number of cached images.
    if (DISABLED_IMAGES.containsValue(image)) {
      return image;
    }
    Image disabled = DISABLED_IMAGES.get(image);
    // A cached copy that was disposed is rebuilt and replaces the old entry. For example, the
    // first call creates a greyed copy and the second returns the same one; after that copy is
    // disposed, the next call makes a new one.
    if (disabled == null || disabled.isDisposed()) {
      disabled = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
      DISABLED_IMAGES.put(image, disabled);
    }
    return disabled;
  }

  private static final class TextWidgetFactory extends WidgetFactoryBase<Text> {

    @Override
    public Text create(Composite parent) {
      return new Text(parent, SWT.SINGLE | SWT.BORDER);
    }
  }

  private static final class FlatToolBarFactory extends WidgetFactoryBase<ToolBar> {

    @Override
    public ToolBar create(Composite parent) {
      // FLAT together with RIGHT puts each item's text to the right of its image.
      return newToolBar(parent, SWT.FLAT | SWT.RIGHT);
    }
  }
}
