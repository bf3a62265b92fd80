package t3.eldanex.gui.view;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.veltavio.TableName;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.JoinCondition;

/**
 * What a source panel has chosen: the parent dataset, the table whose rows are joined to it, and
 * the column pairs of the join.
 */
class SourceSelection {
    private final Dataset dataset;
    private final TableName table;
    private final List<JoinCondition> joinColumns;

    SourceSelection(Dataset dataset, TableName table, List<JoinCondition> joinColumns) {
        this.dataset = dataset;
        this.table = table;
        // The list is kept as given. A null list throws in getError once dataset and table are
        // set.
        this.joinColumns = joinColumns;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public TableName getConnection() {
        return table;
    }

    public List<JoinCondition> getUnitList() {
        return joinColumns;
    }

    public boolean isComplete() {
        return getError() == null;
    }

    /**
     * The title and text of what is missing, or null when nothing is.
     */
    public Pair<String, String> getError() {
        // The checks run in this order, so only the first missing part is reported.
        if (dataset == null) {
            return new Pair<>("No parent dataset", "Please choose the dataset to join to.");
        } else if (table == null) {
            return new Pair<>("No table", "Please choose the table to join.");
        } else if (joinColumns.isEmpty() || joinColumns.stream().anyMatch(c -> c.getParentColumn() == null || c.getChildColumn() == null)) {
            return new Pair<>("Incomplete join", "Please choose a column on both sides of every join condition.");
        }
        return null;
    }
}
