package t3.utils.sqlexport;

import java.util.Collections;
import java.util.Map;

import app.veltavio.SqlStatement;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportItemType;

/**
 * One generated statement for one table, with the line of each column inside it and the statement
 * that undoes it (none for statements that create nothing).
 */
public class ExportStatement {
    /**
     * The generated statement that the caller executes or writes.
     */
    private final SqlStatement sql;
    private final ExportItemType kind;
    private final Map<ExportCategory, Integer> categoryCounts;
    /**
     * May be null. ServerExporter keeps only the non-null ones, newest first.
     */
    private final SqlStatement statement;

    public ExportStatement(SqlStatement sql, ExportItemType kind, Map<ExportCategory, Integer> categoryCounts, SqlStatement statement) {
        this.sql = sql;
        this.kind = kind;
        this.categoryCounts = categoryCounts;
        this.statement = statement;
    }

    /**
     * Gives an empty, immutable count map and no undo statement, so callers must null-check
     * getStatement.
     */
    public ExportStatement(SqlStatement sql, ExportItemType kind) {
        this(sql, kind, Collections.emptyMap(), null);
    }

    public SqlStatement getSql() {
        return sql;
    }

    public ExportItemType getKind() {
        return kind;
    }

    public Map<ExportCategory, Integer> getCategoryCounts() {
        return categoryCounts;
    }

    public SqlStatement getStatement() {
        return statement;
    }
}
