package t3.veltavio.statement;

import java.util.List;
import java.util.stream.Collectors;

import app.veltavio.ProjectionBuilder;
import app.veltavio.SqlFormat;
import app.veltavio.SqlStatement;
import t3.veltavio.select.Select;
import t3.veltavio.tosql.ProjectionItem;
import t3.veltavio.tosql.SqlNames;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeDefinition;
import t3.veltavio.tosql.SqlTypeVisitor;

/**
 * Writes SQL in the dialect of one SQL format: identifier quoting, table qualification, column type
 * text and SELECT statements. Values never go into the text; they are bound as parameters.
 */
public class SqlStatementBuilder {

    private final SqlFormat format;
    private String catalog;
    private String schema;

    public SqlStatementBuilder(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    /**
     * Sets the catalog and schema that qualify table names. PostgreSQL, Oracle and DB2 address
     * tables by schema only, so their catalog is left out.
     */
    public void use(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    /**
     * Quotes an identifier: `name` for MySQL, [name] for SQL Server and Sybase, "name" elsewhere.
     * Quote characters inside the name are doubled.
     */
    public String quote(String identifier) {
        if (format.isMySQL()) {
            // Doubling the quote keeps a name such as a`b one identifier: `a``b`.
            return "`" + identifier.replace("`", "``") + "`";
        } else if (format.isMSSQL() || format.isSybase()) {
            return "[" + identifier.replace("]", "]]") + "]";
        }
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The quoted table name, qualified by the catalog and schema set with {@link #use}.
     */
    public String qualify(String table) {
        // With catalog "shop", schema "public" and table "items", PostgreSQL gets "public"."items"
        // and SQL Server gets [shop].[public].[items].
        boolean withCatalog = !(format.isPostgres() || format.isOracle() || format.isDB2());
        // Null or blank parts are dropped, so with neither set the result is the quoted table
        // alone.
        String qualifier = SqlNames.qualify(withCatalog ? quoteOrNull(catalog) : null, quoteOrNull(schema));
        return SqlNames.qualify(qualifier, quote(table));
    }

    private String quoteOrNull(String name) {
        // A blank name such as "  " counts as unset.
        return name == null || name.isBlank() ? null : quote(name);
    }

    /**
     * The column type text of a SqlType in this dialect.
     */
    public SqlTypeDefinition typeDefinition(SqlType type) {
        // Every DialectTypes callback returns a SqlTypeDefinition, which is what makes this cast
        // hold.
        return (SqlTypeDefinition) type.visit(new DialectTypes(type));
    }

    /**
     * The SELECT of a Select. The projection given to the returned builder replaces the select's
     * columns; with none, the select's own columns are used, or all columns when it names none.
     */
    public ProjectionBuilder build(Select select) {
        return new ProjectionBuilder() {
            @Override
            public SqlStatement buildProjection(List drivers) {
                // The raw list from ProjectionBuilder is cast to ProjectionItems only when
                // non-empty; other element types fail when streamed.
                List<String> columns = drivers.isEmpty()
                        ? select.getTargets()
                        : ((List<ProjectionItem>) drivers).stream().map(ProjectionItem::getColumn).collect(Collectors.toList());
                // Columns are quoted in dialect form; ["id", "name"] from "items" on MySQL gives
                // SELECT `id`, `name` FROM `items`, and no columns gives *.
                String sql = "SELECT " + (columns.isEmpty() ? "*" : columns.stream().map(SqlStatementBuilder.this::quote).collect(Collectors.joining(", ")))
                        + " FROM " + qualify(select.getTable())
                        + (select.getCondition() == null ? "" : " WHERE " + select.getCondition().toSql(SqlStatementBuilder.this::quote));
                // The text is built once here; the returned statement only hands it back.
                return () -> sql;
            }

            @Override
            public String toSqlString() {
                return buildEmpty().toSqlString();
            }
        };
    }

    /**
     * Column types per vendor. JSON gets a native type only where the format supports one;
     * elsewhere it is stored as text and labelled "(JSON)".
     */
    private class DialectTypes implements SqlTypeVisitor {
        private final SqlType type;

        DialectTypes(SqlType type) {
            this.type = type;
        }

        /**
         * Arguments go MySQL, SQL Server and Sybase, Oracle, PostgreSQL, then DB2; any format not
         * matched above takes the last column.
         */
        private SqlTypeDefinition of(String mysql, String mssql, String oracle, String postgres, String db2) {
            String text;
            if (format.isMySQL()) {
                text = mysql;
            } else if (format.isMSSQL() || format.isSybase()) {
                text = mssql;
            } else if (format.isOracle()) {
                text = oracle;
            } else if (format.isPostgres()) {
                text = postgres;
            } else {
                text = db2;
            }
            return new SqlTypeDefinition(type, text);
        }

        @Override
        public Object visitVarchar() {
            return of("LONGTEXT", "NVARCHAR(MAX)", "CLOB", "TEXT", "CLOB");
        }

        @Override
        public Object visitBoolean() {
            return of("BOOLEAN", "BIT", "NUMBER(1)", "BOOLEAN", "SMALLINT");
        }

        @Override
        public Object visitVarbinary() {
            return of("LONGBLOB", "VARBINARY(MAX)", "BLOB", "BYTEA", "BLOB");
        }

        @Override
        public Object visitVarbinary12() {
            // A fixed 12-byte column everywhere except PostgreSQL, where BYTEA carries no length.
            return of("VARBINARY(12)", "BINARY(12)", "RAW(12)", "BYTEA", "VARCHAR(12) FOR BIT DATA");
        }

        @Override
        public Object visitTimestamp() {
            return of("DATETIME(3)", "DATETIME2", "TIMESTAMP", "TIMESTAMP", "TIMESTAMP");
        }

        @Override
        public Object visitDouble() {
            return of("DOUBLE", "FLOAT", "BINARY_DOUBLE", "DOUBLE PRECISION", "DOUBLE");
        }

        @Override
        public Object visitInteger() {
            return of("INT", "INT", "NUMBER(10)", "INTEGER", "INTEGER");
        }

        @Override
        public Object visitBigint() {
            return of("BIGINT", "BIGINT", "NUMBER(19)", "BIGINT", "BIGINT");
        }

        @Override
        public Object visitJson() {
            // Native JSON needs both the format's JSON support and MySQL or PostgreSQL; all others
            // fall back to text.
            if (format.isJsonTypeSupported() && (format.isMySQL() || format.isPostgres())) {
                return new SqlTypeDefinition(type, "JSON");
            }
            SqlTypeDefinition text = (SqlTypeDefinition) visitVarchar();
            // Only the label gains "(JSON)": MySQL without JSON support writes LONGTEXT labelled
            // "LONGTEXT (JSON)".
            return new SqlTypeDefinition(type, text.getText(), text.getText() + " (JSON)");
        }
    }
}
