package t3.utils.mapping;

import java.util.List;
import java.util.stream.Collectors;

import app.veltavio.TableName;
import t3.utils.datasets.JoinRelation;
import t3.utils.datasets.SchemaCache;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.schema.ForeignKey;

/**
 * The columns and keys of the SQL source a migration tab works on, read once and cached.
 */
public class MetadataProvider extends SchemaCache {

    public MetadataProvider(DatabaseConnection connection) {
        super(connection);
    }

    /**
     * The foreign keys from and to the table.
     */
    public List<ForeignKey> getForeignKeys(TableName table) {
        // One foreign key per join, in the order of getJoins, covering keys both from and to the
        // table. A new list is built on each call.
        return getJoins(table).stream().map(JoinRelation::getForeignKey).collect(Collectors.toList());
    }
}
