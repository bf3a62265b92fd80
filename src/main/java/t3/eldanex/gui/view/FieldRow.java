package t3.eldanex.gui.view;

/**
 * A row of the flattened dataset table, under the row of the dataset it belongs to (null for the
 * root's rows).
 */
abstract class FieldRow {
    final RowBuilder builder;
    /**
     * Null for the rows of the root dataset.
     */
    final FieldRow parentRow;

    FieldRow(RowBuilder builder, FieldRow parentRow) {
        this.builder = builder;
        this.parentRow = parentRow;
    }
}
