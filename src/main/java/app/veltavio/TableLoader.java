/*
 * Reads schema details through the driver's DatabaseMetaData: a table's columns and index names,
 * its foreign keys in both directions, and the result columns of a query. Column types are mapped
 * through the connection's dialect, and an SQLException becomes a SqlExecutionException naming the
 * table or query.
 */
package app.veltavio;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.DriverAdapter;
import t3.veltavio.db.TableDetails;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.schema.ForeignKey;
import t3.veltavio.schema.TableInfo;

/**
 * Reads table and query metadata through JDBC: columns, indexes and foreign keys.
 */
public class TableLoader {
	private final DatabaseConnection connection;
	private final TableName table;

	private TableLoader(DatabaseConnection connection, TableName table) {
		this.connection = connection;
		this.table = table;
	}

	public static TableLoader forTable(DatabaseConnection connection, TableName table) {
		return new TableLoader(connection, table);
	}

	/**
	 * The table's columns in their order and its index names; fails when the table does not exist.
	 */
	public TableInfo load() {
		try {
			DatabaseMetaData meta = connection.getConnection().getMetaData();
			DriverAdapter dialect = connection.getDialect();
			List<ColumnInfo> columns = new ArrayList<>();
			// getColumns takes the table name as a LIKE pattern, so it is escaped, while the
			// column pattern "%" matches every column.
			try (ResultSet rs = meta.getColumns(table.getDatabase(), table.getSchema(), pattern(meta, table.getTable()), "%")) {
				while (rs.next()) {
					String typeName = rs.getString("TYPE_NAME");
					columns.add(new ColumnInfo(rs.getString("COLUMN_NAME"),
							dialect.toSqlType(rs.getInt("DATA_TYPE"), typeName, rs.getInt("COLUMN_SIZE")), typeName));
				}
			}
			// An empty result is the sign of a missing table, since getColumns returns no rows
			// rather than failing for an unknown name.
			if (columns.isEmpty()) {
				throw new SqlExecutionException("Table " + table.getQualifiedName() + " not found or has no columns.");
			}
			LinkedHashSet<String> indexes = new LinkedHashSet<>();
			// The false and true arguments ask for all indexes, not just unique ones, and accept
			// approximate data; an index gives one row per column, so the set keeps each name once
			// in first-seen order, and rows without an index name are skipped.
			try (ResultSet rs = meta.getIndexInfo(table.getDatabase(), table.getSchema(), table.getTable(), false, true)) {
				while (rs.next()) {
					if (rs.getString("INDEX_NAME") != null) {
						indexes.add(rs.getString("INDEX_NAME"));
					}
				}
			}
			return new TableInfo(table.getDatabase(), table.getSchema(), table.getTable(), columns, new ArrayList<>(indexes));
		} catch (SQLException e) {
			throw new SqlExecutionException("Unable to read table " + table.getQualifiedName() + ": " + e.getMessage(), e);
		}
	}

	private static String pattern(DatabaseMetaData meta, String name) throws SQLException {
		String escape = meta.getSearchStringEscape();
		// The escape string is doubled first so escapes already in the name stay literal; with
		// escape "\" the name my_table becomes my\_table, so "_" no longer matches any single
		// character as in myxtable.
		return escape == null ? name : name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
	}

	public static TableDetails loadDetails(DatabaseConnection connection, TableName table) {
		// Loading the table first makes a missing table fail before any keys are read.
		TableInfo info = forTable(connection, table).load();
		try {
			DatabaseMetaData meta = connection.getConnection().getMetaData();
			List<ForeignKey> imported;
			// Imported keys are those this table declares toward other tables; exported keys are
			// other tables' keys that point at this one.
			try (ResultSet rs = meta.getImportedKeys(table.getDatabase(), table.getSchema(), table.getTable())) {
				imported = readKeys(rs);
			}
			List<ForeignKey> exported;
			try (ResultSet rs = meta.getExportedKeys(table.getDatabase(), table.getSchema(), table.getTable())) {
				exported = readKeys(rs);
			}
			return new TableDetails(info, imported, exported);
		} catch (SQLException e) {
			throw new SqlExecutionException("Unable to read the keys of " + table.getQualifiedName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Groups key rows by constraint; the foreign key table is the source and the primary key table
	 * the target.
	 */
	private static List<ForeignKey> readKeys(ResultSet rs) throws SQLException {
		Map<String, List<String[]>> byKey = new LinkedHashMap<>();
		Map<String, TableName[]> tables = new LinkedHashMap<>();
		while (rs.next()) {
			TableName source = new TableName(rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME"));
			TableName target = new TableName(rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME"));
			// A constraint is identified by both tables and its name, so the rows of a composite
			// key share one entry in the order the driver returned them, which pairs each source
			// column with its target column by position.
			String key = source.getQualifiedName() + "/" + rs.getString("FK_NAME") + "/" + target.getQualifiedName();
			tables.put(key, new TableName[]{source, target});
			byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(new String[]{rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME")});
		}
		List<ForeignKey> keys = new ArrayList<>();
		for (Map.Entry<String, List<String[]>> entry : byKey.entrySet()) {
			List<String> sourceColumns = new ArrayList<>();
			List<String> targetColumns = new ArrayList<>();
			for (String[] pair : entry.getValue()) {
				sourceColumns.add(pair[0]);
				targetColumns.add(pair[1]);
			}
			TableName[] pair = tables.get(entry.getKey());
			keys.add(new ForeignKey(pair[0], sourceColumns, pair[1], targetColumns));
		}
		return keys;
	}

	/**
	 * The result columns of a query given as text, read from its metadata without fetching rows
	 * where the driver allows it.
	 */
	public static List<ColumnInfo> loadColumns(DatabaseConnection connection, String query) {
		try (PreparedStatement statement = connection.getConnection().prepareStatement(query)) {
			ResultSetMetaData meta = statement.getMetaData();
			// Some drivers cannot describe a prepared query without running it; then it is
			// executed with at most one row requested, only to obtain the metadata.
			if (meta == null) {
				statement.setMaxRows(1);
				try (ResultSet rs = statement.executeQuery()) {
					return columns(connection, rs.getMetaData());
				}
			}
			return columns(connection, meta);
		} catch (SQLException e) {
			throw new SqlExecutionException("query", query, e);
		}
	}

	private static List<ColumnInfo> columns(DatabaseConnection connection, ResultSetMetaData meta) throws SQLException {
		List<ColumnInfo> columns = new ArrayList<>();
		// JDBC columns are numbered from 1; the label is used so a column alias appears as written
		// in the query, and precision stands in for the column size.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String typeName = meta.getColumnTypeName(i);
			columns.add(new ColumnInfo(meta.getColumnLabel(i),
					connection.getDialect().toSqlType(meta.getColumnType(i), typeName, meta.getPrecision(i)), typeName));
		}
		return columns;
	}
}
