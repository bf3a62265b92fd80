package t3.utils.model.display;

import java.util.List;

import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.PlanIndex;
import t3.utils.datasets.TreeNode;
import t3.utils.datasets.UnknownDataset;

/**
 * Marks the parts of a dataset model that cannot be read: a source dataset of a kind this version
 * does not know, and a column of a dataset that cannot be referenced where the column is used.
 */
public class ColorScheme {
  private final PlanIndex index;

  ColorScheme(DatasetModel model) {
    this.index = new PlanIndex(model);
  }

  public boolean isSourceHighlighted(Dataset source) {
    return source instanceof UnknownDataset;
  }

  public boolean isColumnHighlighted(TreeNode node) {
    DatasetContext scope = index.getScope(node);
    if (scope == null) {
      return false;
    }
    // Any node that has a scope must be a ColumnNode, or this cast throws.
    String datasetName = ((ColumnNode) node).getColumnRef().getDatasetName();
    List<Dataset> visible = index.collectNames(scope);
    // The column is highlighted when no visible dataset has its dataset name; an empty visible
    // list always highlights it.
    return visible.stream().noneMatch(dataset -> dataset.getName().equals(datasetName));
  }
}
