package t3.utils.model.display;

import t3.utils.datasets.DatasetModel;

/**
 * How a dataset model is shown.
 */
public enum DisplayMode {
  DEFAULT;

  /**
   * The colouring of the model's rows in this mode.
   */
  public ColorScheme get(DatasetModel model) {
    // Every call builds a new scheme, and with it a new PlanIndex.
    return new ColorScheme(model);
  }
}
