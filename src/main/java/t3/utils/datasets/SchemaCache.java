/*
 * Caches schema lookups for one connection: table metadata and join relations keyed by TableName,
 * and column lists keyed by a query string. Each entry is loaded on first request. Table loads and
 * dataset loads lock their own cache maps, while join loads go through computeIfAbsent. Failed
 * table and dataset loads are recorded. A recorded dataset failure is rethrown on later requests
 * without querying again, while a failed table is retried.
 */
package t3.utils.datasets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import app.veltavio.TableLoader;
import app.veltavio.TableName;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.schema.ForeignKey;
import t3.veltavio.db.TableDetails;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.schema.TableInfo;

public class SchemaCache {
  private final DatabaseConnection connection;

  private final Map<TableName, TableInfo> tableCache = new ConcurrentHashMap<>();
  private final Map<TableName, List<JoinRelation>> joinCache = new ConcurrentHashMap<>();

  //account for failures.
  private final Map<TableName, Exception> tableErrors = new ConcurrentHashMap<>();

  /**
   * The key is the string passed to getDatasetFields, which getColumns takes from a QueryDataset's
   * query text.
   */
  private final Map<String, List<ColumnInfo>> datasetCache = new ConcurrentHashMap<>();
  private final Map<String, Exception> datasetErrors = new ConcurrentHashMap<>();

  public SchemaCache(DatabaseConnection connection) {
    this.connection = connection;
  }

  /**
   * Chooses the lookup by dataset type, and any other subclass throws
   * UnsupportedOperationException.
   */
  public List<ColumnInfo> getColumns(Dataset dataset) {
    if (dataset instanceof TableDataset) {
      return getTableFields(((TableDataset)dataset).toTableRef());
    } else if (dataset instanceof QueryDataset) {
      return getDatasetFields(((QueryDataset)dataset).getQuery());
    } else if (dataset instanceof UnknownDataset) {
      return Collections.emptyList();
    }
    throw new UnsupportedOperationException("Not implemented yet");
  }

  public List<ColumnInfo> getTableFields(TableName table)
      throws SqlExecutionException {
    loadTable(table);
    // loadTable either fills the entry or throws, so this lookup only runs for a cached table.
    return tableCache.get(table).getColumns();
  }

  public List<ColumnInfo> getDatasetFields(String datasetName)
      throws SqlExecutionException {
    loadDataset(datasetName);
    return datasetCache.get(datasetName);
  }

  public List<String> getColumnNames(Dataset ds) {
    return toNames(getColumns(ds));
  }

  public List<String> getColumnNames(TableName ref) {
    return toNames(getTableFields(ref));
  }

  private List<String> toNames(List<ColumnInfo> columns) {
    return columns.stream().map(ColumnInfo::getName).collect(Collectors.toList());
  }

  public List<JoinRelation> getJoins(TableName table) {
    loadJoins(table);
    return joinCache.get(table);
  }

  List getTableIndexes(TableName table) {
    return getCachedTable(table).getIndexes();
  }

  private TableInfo getCachedTable(TableName name) {
    loadTable(name);
    return tableCache.get(name);
  }

  public void loadTable(TableName name) {
    synchronized (tableCache) {
      // A failed table never enters the cache, so each request retries the load and replaces the
      // recorded error.
      if (!tableCache.containsKey(name)) {
        try {
          TableDetails details = TableLoader.loadDetails(connection, name);
          tableCache.put(name, details.getTableInfo());
        } catch (SqlExecutionException e) {
          tableErrors.put(name, e);
          throw e;
        }
      }
    }
  }

  void loadJoins(TableName name)
      throws SqlExecutionException {
    // A failure is logged and cached as an empty list, so that table reports no joins and is never
    // retried. Because buildJoinRelations sits inside the try, a failure loading either side's
    // columns also ends up as an empty list.
    joinCache.computeIfAbsent(name, table -> {
      try {
        // Details loaded here are not stored in tableCache, which only loadTable fills.
        TableDetails details = TableLoader.loadDetails(connection, name);
        List<ForeignKey> foreignKeys = new ArrayList<>();
        foreignKeys.addAll(details.getImportedKeys());
        foreignKeys.addAll(details.getExportedKeys());

        return buildJoinRelations(foreignKeys);
      } catch (SqlExecutionException e) {
        Logger.error(e);
        return Collections.emptyList();
      }
    });
  }

  public void loadDataset(String datasetName) {
    synchronized (datasetCache) {
      if (isDatasetFailed(datasetName)) {
        // Only SqlExecutionException instances are stored in datasetErrors, so the cast holds, and
        // the same instance is rethrown each time.
        throw (SqlExecutionException)datasetErrors.get(datasetName);
      }
      if (!datasetCache.containsKey(datasetName)) {
        try {
          List<ColumnInfo> columns = TableLoader.loadColumns(connection, datasetName);
          datasetCache.put(datasetName, columns);
        } catch (SqlExecutionException ex) {
          datasetErrors.put(datasetName, ex);
          throw ex;
        }
      }
    }
  }


  /**
   * Each foreign key becomes a relation that carries the column names of its source and target
   * tables, loading those tables if needed.
   */
  private List<JoinRelation> buildJoinRelations(List<ForeignKey> foreignKeys) {
    List<JoinRelation> relations = new ArrayList<>();
    for (ForeignKey fk : foreignKeys) {
      relations.add(new JoinRelation(fk,
          getColumnNames(fk.getSourceTable()),
          getColumnNames(fk.getTargetTable())));
    }
    return relations;
  }

  public boolean isDatasetLoaded(String name) {
    return datasetCache.containsKey(name);
  }

  public boolean isTableLoaded(TableName name) {
    return tableCache.containsKey(name);
  }

  public boolean isJoinsLoaded(TableName name) {
    return joinCache.containsKey(name);
  }

  public boolean isDatasetCached(String datasetName) {
    return datasetCache.containsKey(datasetName);
  }

  public boolean hasTableError(TableName tableName) {
    return tableErrors.containsKey(tableName);
  }

  public boolean hasDatasetError(String datasetName) {
    return datasetErrors.containsKey(datasetName);
  }

  public boolean isTableFailed(TableName tableName) {
    // A table counts as failed when an error was recorded and no load has cached it.
    // isDatasetFailed applies the same rule to datasets.
    return !isTableLoaded(tableName) && hasTableError(tableName);
  }

  public boolean isDatasetFailed(String datasetName) {
    return !isDatasetCached(datasetName) && hasDatasetError(datasetName);
  }
}
