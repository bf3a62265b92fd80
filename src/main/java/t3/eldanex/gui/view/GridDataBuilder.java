package t3.eldanex.gui.view;

import t3.utils.datasets.DatasetContext;

/**
 * The row of a dataset node in the flattened dataset table.
 */
final class GridDataBuilder extends FieldRow {
    /**
     * The dataset context whose row this is.
     */
    final DatasetContext context;

    GridDataBuilder(RowBuilder builder, FieldRow parentRow, DatasetContext context) {
        super(builder, parentRow);
        this.context = context;
    }
}
