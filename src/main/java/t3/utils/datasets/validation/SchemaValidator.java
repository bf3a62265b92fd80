/*
 * Collects the column names of each dataset in a model through the schema cache, then checks each
 * dataset node's join to its parent and each of its one-to-one joins, and last each column node,
 * adding a ValidationError per problem rather than stopping at the first. Column lists are keyed
 * by dataset name, so every later check finds its dataset by name in that map. A dataset that
 * could not be read has no entry, and columns looked up through it are then skipped.
 */
package t3.utils.datasets.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlExecutionException;
import app.utils.TypeFilter;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.SchemaCache;
import t3.utils.datasets.TableDataset;

/**
 * Checks a migration model against the database before it is read: every dataset can be read,
 * joined datasets are tables, and every mapped or joined column exists.
 */
public class SchemaValidator {
  private final SchemaCache cache;

  public SchemaValidator(SchemaCache cache) {
    this.cache = cache;
  }

  public Result validate(DatasetModel model) {
    List<ValidationError> errors = new ArrayList<>();
    Map<String, List<String>> columnsByDataset = new HashMap<>();

    // Runs first so the map is complete before any join or column check looks up a name.
    for (Dataset dataset : model.getAllDatasets()) {
      try {
        columnsByDataset.put(dataset.getName(), cache.getColumnNames(dataset));
      } catch (SqlExecutionException e) {
        errors.add(new ValidationError("Dataset '" + dataset.getName() + "' cannot be read: " + e.getMessage()));
      }
    }

    for (DatasetNode node : TypeFilter.filter(model.getAllNodes(), DatasetNode.class)) {
      DatasetContext context = node.getContext();
      // Only a context under a join node has conditions; the root context has null and is skipped.
      if (context.getJoinConditions() != null) {
        // Here the context's own dataset is the child side and its parent name the parent side of
        // the join.
        checkJoin(errors, columnsByDataset, context.getDataset(), context.getParentName(), context.getJoinConditions());
      }
      for (DatasetJoin join : context.getJoins()) {
        checkJoin(errors, columnsByDataset, join.getDataset(), join.getParentDatasetName(), join.getJoinConditions());
      }
    }

    for (ColumnNode column : TypeFilter.filter(model.getAllNodes(), ColumnNode.class)) {
      checkColumn(errors, columnsByDataset, column.getColumnRef().getDatasetName(), column.getColumnName());
    }
    return new Result(errors);
  }

  /**
   * Each condition is checked on both sides: for joined dataset customers under orders with
   * condition (customer_id, id), customer_id is looked up in the columns of orders and id in those
   * of customers; a joined dataset that is not a table is reported and its columns are still
   * checked.
   */
  private void checkJoin(List<ValidationError> errors, Map<String, List<String>> columns, Dataset joined, String parentName, List<JoinCondition> conditions) {
    if (!(joined instanceof TableDataset)) {
      errors.add(new ValidationError("Joined dataset '" + joined.getName() + "' must be a table."));
    }
    for (JoinCondition condition : conditions) {
      checkColumn(errors, columns, parentName, condition.getParentColumn());
      checkColumn(errors, columns, joined.getName(), condition.getChildColumn());
    }
  }

  /**
   * Columns of datasets that could not be read were reported already and are not checked again.
   */
  private void checkColumn(List<ValidationError> errors, Map<String, List<String>> columns, String datasetName, String column) {
    List<String> names = columns.get(datasetName);
    // Names are compared with equals, so case counts; with orders read as [id, total], checking
    // customer adds "Column 'customer' not found in dataset 'orders'.", and a dataset name with no
    // entry at all adds nothing.
    if (names != null && !names.contains(column)) {
      errors.add(new ValidationError("Column '" + column + "' not found in dataset '" + datasetName + "'."));
    }
  }

  /**
   * The problems found; none means the model can be read.
   */
  public static class Result {
    private final List<ValidationError> errors;

    Result(List<ValidationError> errors) {
      this.errors = errors;
    }

    public boolean hasErrors() {
      // Always the opposite of isResolved.
      return !errors.isEmpty();
    }

    /**
     * Whether every dataset and column of the model was found.
     */
    public boolean isResolved() {
      return errors.isEmpty();
    }

    public List<ValidationError> getErrors() {
      // The list itself is returned, not a copy.
      return errors;
    }
  }
}
