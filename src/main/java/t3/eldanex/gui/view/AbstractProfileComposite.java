package t3.eldanex.gui.view;

import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;

/**
 * The row of a dataset joined one-to-one to a dataset node, in the flattened dataset table.
 */
final class AbstractProfileComposite extends FieldRow {
    final DatasetContext context;
    /**
     * The join that links this row's dataset to the parent row's node.
     */
    final DatasetJoin join;

    AbstractProfileComposite(RowBuilder builder, FieldRow parentRow, DatasetContext context, DatasetJoin join) {
        super(builder, parentRow);
        this.context = context;
        this.join = join;
    }
}
