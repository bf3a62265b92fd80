package t3.eldanex.gui.view;

import t3.utils.datasets.JoinNode;

/**
 * The row of an array made from a one-to-many relationship, in the flattened dataset table.
 */
final class JoinRow extends FieldRow {
    /**
     * The array node this row stands for in the flattened table.
     */
    final JoinNode array;

    JoinRow(RowBuilder builder, FieldRow parentRow, JoinNode array) {
        super(builder, parentRow);
        this.array = array;
    }
}
