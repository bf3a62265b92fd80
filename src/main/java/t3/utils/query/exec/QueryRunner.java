/*
 * Runs one select per call against a table: the where clause is a single key-matching clause
 * repeated once per value tuple and combined with anyOf. Each tuple's values are converted to SQL
 * values typed by the table's column metadata and passed in order with the built statement to the
 * connection. Table metadata is loaded once per table name and kept for the runner's lifetime.
 */
package t3.utils.query.exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.TableLoader;
import app.veltavio.TableName;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.schema.CellValue;
import t3.veltavio.schema.TableInfo;
import t3.veltavio.select.Condition;
import t3.veltavio.select.Conditions;
import t3.veltavio.select.Select;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * Executes an SQL query with its condition values.
 */
class QueryRunner {
    private final DatabaseConnection adapter;
    /**
     * Filled lazily by runOne; entries are never removed or refreshed.
     */
    private final Map<TableName, TableInfo> statementCache;

    public QueryRunner(DatabaseConnection adapter) {
        statementCache = new HashMap();
        this.adapter = adapter;
    }

    List run(TableName table, List targets, List conditionKeys, List conditionValues) {
        var query = adapter.createStatementBuilder();
        query.use(table.getDatabase(), table.getSchema());

        Condition condition = null;
        // With no keys or no tuples the condition stays null and is passed to where as is.
        if (!conditionKeys.isEmpty() && !conditionValues.isEmpty()) {
            var condition1 = Conditions.matching(conditionKeys);
            // Example: keys [a, b] with three tuples gives three copies of the clause, and runAll
            // yields six values ordered a1, b1, a2, b2, a3, b3, following the same tuple order as
            // the copies.
            condition = Conditions.anyOf(Collections.nCopies(conditionValues.size(), condition1));
        }

        var builder = query.build(Select.of(targets)
                        .from(table.getTable())
                        .where(condition))
                ;

        var candidates = runAll(table, conditionKeys, conditionValues);
        return adapter.query(builder, candidates);
    }

    private List runAll(TableName table, List keys, List values) {
        var resultSets = new ArrayList();

        for (List value : (List<List>) values) {
            resultSets.addAll(runOne(table, keys, value));
        }

        return resultSets;
    }

    private List runOne(TableName table, List keys, List values) {
        // fetch table metadata
        var tableDef = (TableInfo) statementCache.computeIfAbsent(table, t -> TableLoader.forTable(adapter, t).load());

        // Convert the input values to their SQL representation
        List sqlValues = new ArrayList<>();

        // Pairs keys[i] with the tuple's i-th cell, so every tuple needs at least as many cells as
        // there are keys.
        for (int i=0; i<keys.size(); i++) {
            String key = (String) keys.get(i);
            var value = ((CellValue) values.get(i)).getValue();
            SqlType sqlType = (SqlType) tableDef.findColumn(key).get().getType().visit(new SqlTypeVisitor(this));
            sqlValues.add(new SqlValue(sqlType, value));
        }

        return sqlValues;
    }
}
