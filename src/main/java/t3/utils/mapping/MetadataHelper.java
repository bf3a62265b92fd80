/*
 * Turns a dataset's columns, as the metadata provider reports them, into a mapping object with one
 * column field each, and picks each field's document type from the column's SQL type.
 */
package t3.utils.mapping;

import app.utils.document.FieldType;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.veltavio.schema.ColumnInfo;

/**
 * Builds mapping nodes from the columns the metadata reports.
 */
public class MetadataHelper {
    private final MetadataProvider metadata;

    public MetadataHelper(MetadataProvider metadata) {
        this.metadata = metadata;
    }

    /**
     * An object with a field per column of the dataset, named and ordered like the columns.
     */
    public ContentNode createObject(Dataset dataset) {
        ContentNode content = new ContentNode();
        // Fields are added in the order getColumns returns the columns; a dataset with no columns
        // gives an object with no fields.
        for (ColumnInfo column : metadata.getColumns(dataset)) {
            content.putField(column.getName(), createField(dataset, column));
        }
        return content;
    }

    public ColumnNode createField(Dataset dataset, ColumnInfo column) {
        // The column reference names the dataset by its name, and the field takes the column's own
        // name.
        return new ColumnNode(new ColumnRef(dataset.getName(), column.getName()), column.getName(), fieldTypeOf(column));
    }

    /**
     * The document type a column's values get by default.
     */
    public static FieldType fieldTypeOf(ColumnInfo column) {
        switch (column.getType()) {
            case BOOLEAN:
                return FieldType.BOOLEAN;
            case VARBINARY:
            case VARBINARY12:
                return FieldType.BINARY;
            case TIMESTAMP:
                return FieldType.DATE;
            case DOUBLE:
                // A double whose type name is exactly decimal or numeric, in any case, becomes a
                // decimal, e.g. NUMERIC; the whole name must match, so decimal(10,2), float or a
                // null name give a plain number.
                return column.getTypeName() != null && column.getTypeName().matches("(?i)decimal|numeric") ? FieldType.NUMBER_DECIMAL : FieldType.NUMBER;
            case INT32:
                return FieldType.NUMBER_INT;
            case BIGINT:
                return FieldType.NUMBER_LONG;
            case JSON:
                return FieldType.OBJECT;
            // Any other column type is read as a string.
            default:
                return FieldType.STRING;
        }
    }
}
