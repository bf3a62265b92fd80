/*
 * Builds SWT GridData through a thin wrapper over JFace GridDataFactory. A static entry point
 * wraps a fresh factory in a Spec. Chained calls then set alignment, grab, span, hints, minimum
 * size and indent on that factory, and build or create asks it for the GridData.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent GridData builder over JFace GridDataFactory. Every entry point except swtDefaults starts
 * from fill-both alignment.
 */
public class GridDataBuilder {

  /**
   * There are no instances, only the static entry points.
   */
  private GridDataBuilder() {
  }

  public static Spec fillDefaults() {
    return new Spec(GridDataFactory.fillDefaults());
  }

  public static Spec swtDefaults() {
    return new Spec(GridDataFactory.swtDefaults());
  }

  /**
   * This and every entry point from fill through createSpanned only call fillDefaults.
   * createHinted, createFixed and createSpanned set no hint, size or span, so the caller must
   * chain those.
   */
  public static Spec create() {
    return fillDefaults();
  }

  public static Spec fill() {
    return fillDefaults();
  }

  public static Spec builder() {
    return fillDefaults();
  }

  public static Spec newBuilder() {
    return fillDefaults();
  }

  public static Spec newFillBuilder() {
    return fillDefaults();
  }

  public static Spec fillBuilder() {
    return fillDefaults();
  }

  public static Spec fillGridData() {
    return fillDefaults();
  }

  public static Spec gridData() {
    return fillDefaults();
  }

  public static Spec defaults() {
    return fillDefaults();
  }

  public static Spec createDefault() {
    return fillDefaults();
  }

  public static Spec createHinted() {
    return fillDefaults();
  }

  public static Spec createFixed() {
    return fillDefaults();
  }

  public static Spec createSpanned() {
    return fillDefaults();
  }

  /**
   * The chained part: each setter returns the same spec, build() and create() make the GridData.
   */
  public static final class Spec {

    /**
     * Each setter changes this one factory and returns the same Spec, so one Spec should not be
     * shared by two chains that need different settings.
     */
    private final GridDataFactory factory;

    private Spec(GridDataFactory factory) {
      this.factory = factory;
    }

    public Spec align(int horizontal, int vertical) {
      factory.align(horizontal, vertical);
      return this;
    }

    public Spec alignment(int horizontal, int vertical) {
      return align(horizontal, vertical);
    }

    public Spec grab(boolean horizontal, boolean vertical) {
      factory.grab(horizontal, vertical);
      return this;
    }

    public Spec span(int columns, int rows) {
      factory.span(columns, rows);
      return this;
    }

    /**
     * Width and height hints; SWT.DEFAULT (-1) leaves a side unhinted.
     */
    public Spec hint(int width, int height) {
      factory.hint(width, height);
      return this;
    }

    /**
     * This sets only size hints, the same as hint, not a fixed or minimum size; minSize is the
     * separate call for that.
     */
    public Spec size(int width, int height) {
      return hint(width, height);
    }

    public Spec minSize(int width, int height) {
      factory.minSize(width, height);
      return this;
    }

    public Spec indent(int horizontal, int vertical) {
      factory.indent(horizontal, vertical);
      return this;
    }

    /**
     * Same as indent: the values become the cell's horizontal and vertical indent.
     */
    public Spec padding(int horizontal, int vertical) {
      return indent(horizontal, vertical);
    }

    /**
     * Each call makes a new GridData from the current settings, so setters called later do not
     * change GridData already built.
     */
    public GridData build() {
      return factory.create();
    }

    public GridData create() {
      return build();
    }
  }
}
