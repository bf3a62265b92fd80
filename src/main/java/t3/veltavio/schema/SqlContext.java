package t3.veltavio.schema;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.veltavio.SqlExecutionException;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;

/**
 * The SQL database an import reads from: opens connections to it and lists its tables.
 */
public class SqlContext {
    private final SqlConnection connectionInfo;

    public SqlContext(SqlConnection connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public SqlConnection getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * A new connection; the caller closes it.
     */
    public DatabaseConnection connect() throws SQLException {
        return connectionInfo.open();
    }

    /**
     * The tables and views of the connection's database, without their columns.
     */
    public List<TableInfo> listTables() {
        // The connection opened here is closed before returning, also when reading the metadata
        // fails.
        try (DatabaseConnection connection = connect()) {
            DatabaseMetaData meta = connection.getConnection().getMetaData();
            List<TableInfo> tables = new ArrayList<>();
            // Limited to the connection's current catalog; a null schema pattern does not narrow
            // by schema, and "%" matches every table name.
            try (ResultSet rs = meta.getTables(connection.getConnection().getCatalog(), null, "%", new String[]{"TABLE", "VIEW"})) {
                while (rs.next()) {
                    // Columns and indexes stay empty, immutable lists here.
                    tables.add(new TableInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"),
                            Collections.emptyList(), Collections.emptyList()));
                }
            }
            return tables;
        } catch (SQLException e) {
            // Any SQLException, from connecting or reading, becomes an SqlExecutionException
            // naming the connection.
            throw new SqlExecutionException("Unable to list the tables of " + connectionInfo.describe(true) + ": " + e.getMessage(), e);
        }
    }
}
