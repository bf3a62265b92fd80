package t3.utils.widgets;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent GridLayout builder over JFace GridLayoutFactory. The compact, bare and plain entry points
 * start without margins, the others with the SWT default margins and spacing.
 */
public class GridLayoutBuilder {

  private GridLayoutBuilder() {
  }

  /**
   * No margins; the compact, bare and plain entry points all land here.
   */
  public static Spec fillDefaults() {
    return new Spec(GridLayoutFactory.fillDefaults());
  }

  /**
   * SWT defaults: 5 pixel margins and 5 pixel spacing on both axes.
   */
  public static Spec swtDefaults() {
    return new Spec(GridLayoutFactory.swtDefaults());
  }

  public static Spec compact() {
    return fillDefaults();
  }

  public static Spec createCompact() {
    return fillDefaults();
  }

  public static Spec createBare() {
    return fillDefaults();
  }

  public static Spec plain() {
    return fillDefaults();
  }

  public static Spec newBuilderNoMargin() {
    return fillDefaults();
  }

  public static Spec fillBuilder() {
    return fillDefaults();
  }

  public static Spec create() {
    return swtDefaults();
  }

  public static Spec standard() {
    return swtDefaults();
  }

  public static Spec builder() {
    return swtDefaults();
  }

  public static Spec newBuilder() {
    return swtDefaults();
  }

  public static Spec newBuilderWithMargins() {
    return swtDefaults();
  }

  public static Spec newLayout() {
    return swtDefaults();
  }

  public static Spec createBasic() {
    return swtDefaults();
  }

  public static Spec createDefault() {
    return swtDefaults();
  }

  public static Spec defaults() {
    return swtDefaults();
  }

  /**
   * Despite its name, this sets no column count; the layout keeps one column until numColumns is
   * called.
   */
  public static Spec columns() {
    return swtDefaults();
  }

  /**
   * The chained part: each setter returns the same spec, build() and create() make the GridLayout.
   */
  public static final class Spec {

    private final GridLayoutFactory factory;

    private Spec(GridLayoutFactory factory) {
      this.factory = factory;
    }

    public Spec numColumns(int columns) {
      factory.numColumns(columns);
      return this;
    }

    public Spec columns(int columns) {
      return numColumns(columns);
    }

    public Spec setColumns(int columns) {
      return numColumns(columns);
    }

    public Spec equalWidth(boolean equal) {
      factory.equalWidth(equal);
      return this;
    }

    public Spec margins(int width, int height) {
      factory.margins(width, height);
      return this;
    }

    public Spec marginSize(int width, int height) {
      return margins(width, height);
    }

    public Spec setMargins(int width, int height) {
      return margins(width, height);
    }

    /**
     * Goes to extendedMargins, which sets the left, right, top and bottom margins; these add to
     * the width and height margins of the two-argument form rather than replace them.
     */
    public Spec margins(int left, int right, int top, int bottom) {
      return extendedMargins(left, right, top, bottom);
    }

    public Spec padding(int left, int right, int top, int bottom) {
      return extendedMargins(left, right, top, bottom);
    }

    public Spec extendedMargins(int left, int right, int top, int bottom) {
      factory.extendedMargins(left, right, top, bottom);
      return this;
    }

    /**
     * Spacing between cells; -1 keeps the current value of that direction.
     */
    public Spec spacing(int horizontal, int vertical) {
      // A throwaway layout, built only to read the spacing set so far.
      GridLayout current = factory.create();
      // Any negative value keeps the current spacing, not just -1. Example: spacing(-1, 10) after
      // swtDefaults gives horizontal 5 and vertical 10.
      factory.spacing(horizontal < 0 ? current.horizontalSpacing : horizontal,
          vertical < 0 ? current.verticalSpacing : vertical);
      return this;
    }

    public Spec setSpacing(int horizontal, int vertical) {
      return spacing(horizontal, vertical);
    }

    /**
     * Accepted for the callers that ask for it; a GridLayout cannot hold a minimum height (the class
     * is final and has no such field), so the rows keep the height of their content.
     */
    public Spec minHeight(int height) {
      return this;
    }

    /**
     * Each call makes a new GridLayout from the settings so far.
     */
    public GridLayout build() {
      return factory.create();
    }

    public GridLayout create() {
      return build();
    }
  }
}
