/*
 * Builds a flat list of row objects for a dataset model. The root dataset gives a row for its
 * context, one row for each of its joins, and then one row for each array found beneath it.
 * buildRows sets the index and colour scheme from the current model before it builds, and every
 * row is given this builder. The lists are raw because they hold several row types.
 */
package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.datasets.ContentNode;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TreeNode;
import t3.utils.datasets.PlanIndex;
import t3.utils.model.display.ColorScheme;
import t3.utils.model.display.DisplayMode;

class RowBuilder {

    final DatasetModel model;
    PlanIndex index;
    ColorScheme colorizer;

    DatasetContext cachedField;
    private DisplayMode displayMode;

    public RowBuilder(DatasetModel model, DisplayMode displayMode) {
        this.model = model;
        this.displayMode = displayMode;
    }


    public List buildRows() {
        // A model without a root gives no rows, and the index and colour scheme keep their earlier
        // values.
        if (model.getRoot() == null) {
            return Collections.emptyList();
        }
        this.index = new PlanIndex(model);
        this.colorizer = displayMode.get(model);
        return rowsFor(null, model.getRoot());
    }

    /**
     * Every row built here gets lastRow as its previous row; buildRows passes null. Only the given
     * dataset's own rows and arrays are added, and array content is not expanded here.
     */
    final List rowsFor(FieldRow lastRow, DatasetNode d) {
        DatasetContext field = d.getContext();

        List rows = new ArrayList();
        rows.add(new GridDataBuilder(this, lastRow, field));
        for (DatasetJoin join : field.getJoins()) {
            rows.add(new AbstractProfileComposite(this, lastRow, field, join));
        }

        List<JoinNode> arrays;
        // A dataset whose child is an array yields just that array; an object child is searched;
        // any other child yields no arrays.
        if (d.getChild() instanceof JoinNode) {
            arrays = Collections.singletonList((JoinNode) d.getChild());
        } else if (d.getChild() instanceof ContentNode) {
            arrays = collectArrays((ContentNode) d.getChild());
        } else {
            arrays = Collections.emptyList();
        }
        for (JoinNode array : arrays) {
            rows.add(new JoinRow(this, lastRow, array));
        }
        return rows;
    }

    /**
     * Walks the object depth first, in entry order, and descends only into nested objects, never
     * into arrays. For example, entries a as an array and b as an object holding array c give the
     * list [a, c].
     */
    private static List collectArrays(ContentNode n) {
        List arrays = new ArrayList();
        for (Pair<String, TreeNode> pair : n.getEntries()) {
            TreeNode node = pair.getValue();
            if (node instanceof JoinNode) {
                arrays.add((JoinNode) node);
            } else if (node instanceof ContentNode) {
                arrays.addAll(collectArrays((ContentNode) node));
            }
        }
        return arrays;
    }
}
