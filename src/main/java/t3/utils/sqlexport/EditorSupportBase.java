package t3.utils.sqlexport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.DocumentRecord;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportItemType;
import t3.utils.sqlexport.model.ExportRoot;
import t3.utils.sqlexport.model.MappedValue;
import t3.veltavio.statement.SqlStatementBuilder;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * Generates the SQL script statements of an export in the dialect of its format: drops, tables
 * with their keys, indexes on the parent keys, and the inserts of each document. Values in a
 * script are written as escaped literals.
 */
public class EditorSupportBase {
    private final ExportRoot root;
    private final SqlFormat format;
    private final SqlStatementBuilder builder;

    public EditorSupportBase(ExportRoot root) {
        this.root = root;
        this.format = root.getFormat();
        this.builder = format.createStatementBuilder();
    }

    /**
     * Child tables are dropped before the tables they refer to.
     */
    public List<ExportStatement> dropStatements(boolean cascade) {
        List<ExportItemType> tables = new ArrayList<>(root.getTables());
        Collections.reverse(tables);
        return tables.stream()
                .map(table -> new ExportStatement(dropTable(table, cascade)::toString, table))
                .collect(Collectors.toList());
    }

    private String dropTable(ExportItemType table, boolean cascade) {
        boolean ifExists = format.isMySQL() || format.isPostgres() || format == SqlFormat.MSSQL_2016;
        return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + builder.qualify(table.getName())
                + (cascade && format.isCascadeDropTableExplicitlySupported() ? (format.isOracle() ? " CASCADE CONSTRAINTS" : " CASCADE") : "");
    }

    /**
     * One CREATE TABLE per table, one column per line; the counts give each column's line.
     */
    public List<ExportStatement> getTableStatements() {
        List<ExportStatement> statements = new ArrayList<>();
        for (ExportItemType table : root.getTables()) {
            Map<ExportCategory, Integer> lines = new LinkedHashMap<>();
            List<String> parts = new ArrayList<>();
            for (ExportCategory column : table.getColumns()) {
                lines.put(column, parts.size() + 1);
                boolean key = column == table.getKeyColumn() || column == table.getParentKey();
                parts.add("  " + builder.quote(column.getName()) + " " + (key ? keyTypeText(column) : typeText(column))
                        + (column == table.getKeyColumn() ? " NOT NULL" : ""));
            }
            if (table.getKeyColumn() != null) {
                parts.add("  PRIMARY KEY (" + builder.quote(table.getKeyColumn().getName()) + ")");
            }
            if (table.getParentKey() != null) {
                parts.add("  FOREIGN KEY (" + builder.quote(table.getParentKey().getName()) + ") REFERENCES "
                        + builder.qualify(table.getReferencedKey().getItemType().getName())
                        + " (" + builder.quote(table.getReferencedKey().getName()) + ")");
            }
            String sql = "CREATE TABLE " + builder.qualify(table.getName()) + " (\n" + String.join(",\n", parts) + "\n)";
            String undo = dropTable(table, false);
            statements.add(new ExportStatement(() -> sql, table, lines, () -> undo));
        }
        return statements;
    }

    /**
     * Text keys get a bounded type where the dialect cannot index unbounded text.
     */
    private String keyTypeText(ExportCategory column) {
        if (column.getSqlType() != SqlType.VARCHAR || format.isPostgres()) {
            return typeText(column);
        } else if (format.isMSSQL() || format.isSybase()) {
            return "NVARCHAR(255)";
        } else if (format.isOracle()) {
            return "VARCHAR2(255)";
        }
        return "VARCHAR(255)";
    }

    private String typeText(ExportCategory column) {
        if (column.getTypeSpec() != null && column.getTypeSpec().hasCustomString()) {
            return column.getTypeSpec().getCustomString();
        }
        return builder.typeDefinition(column.getSqlType()).getText();
    }

    /**
     * An index on each column that refers to a parent table.
     */
    public List<ExportStatement> getIndexStatements() {
        List<ExportStatement> statements = new ArrayList<>();
        for (ExportItemType table : root.getTables()) {
            if (table.getParentKey() != null) {
                String sql = "CREATE INDEX " + builder.quote("IDX_" + table.getName() + "_" + table.getParentKey().getName())
                        + " ON " + builder.qualify(table.getName()) + " (" + builder.quote(table.getParentKey().getName()) + ")";
                statements.add(new ExportStatement(() -> sql, table));
            }
        }
        return statements;
    }

    /**
     * One INSERT per row of the record.
     */
    public List<ExportStatement> convert(DocumentRecord record) {
        List<ExportStatement> statements = new ArrayList<>();
        for (DocumentRecord.Row row : record.getRows()) {
            List<MappedValue> values = row.getValues();
            String columns = values.stream().map(v -> builder.quote(v.getCategory().getName())).collect(Collectors.joining(", "));
            String literals = values.stream().map(v -> literal((SqlValue) v.getValue())).collect(Collectors.joining(", "));
            String sql = "INSERT INTO " + builder.qualify(row.getTable().getName()) + " (" + columns + ") VALUES (" + literals + ")";
            statements.add(new ExportStatement(() -> sql, row.getTable()));
        }
        return statements;
    }

    /**
     * The INSERT of one row with a parameter in place of each value.
     */
    public String insertWithParameters(DocumentRecord.Row row) {
        String columns = row.getValues().stream().map(v -> builder.quote(v.getCategory().getName())).collect(Collectors.joining(", "));
        String parameters = row.getValues().stream().map(v -> "?").collect(Collectors.joining(", "));
        return "INSERT INTO " + builder.qualify(row.getTable().getName()) + " (" + columns + ") VALUES (" + parameters + ")";
    }

    private String literal(SqlValue value) {
        if (value == null) {
            return "NULL";
        }
        return (String) value.visit(new Literals());
    }

    /**
     * SQL literals per dialect.
     */
    private class Literals implements SqlValue.Visitor {
        @Override
        public Object visitNull() {
            return "NULL";
        }

        @Override
        public Object visitString(String value) {
            String escaped = value.replace("'", "''");
            if (format.isMySQL()) {
                escaped = escaped.replace("\\", "\\\\");
            }
            return (format.isMSSQL() ? "N'" : "'") + escaped + "'";
        }

        @Override
        public Object visitBoolean(Boolean value) {
            if (format.isMySQL() || format.isPostgres()) {
                return value ? "TRUE" : "FALSE";
            }
            return value ? "1" : "0";
        }

        @Override
        public Object visitBytes(byte[] value) {
            String hex = Hex.encodeHexString(value);
            if (format.isPostgres()) {
                return "'\\x" + hex + "'";
            } else if (format.isMSSQL() || format.isSybase()) {
                return "0x" + hex;
            } else if (format.isOracle()) {
                return "HEXTORAW('" + hex + "')";
            }
            return "X'" + hex + "'";
        }

        @Override
        public Object visitDate(Date value) {
            SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            text.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = "'" + text.format(value) + "'";
            return format.isPostgres() || format.isOracle() ? "TIMESTAMP " + date : date;
        }

        @Override
        public Object visitInteger(Integer value) {
            return value.toString();
        }

        @Override
        public Object visitLong(Long value) {
            return value.toString();
        }

        @Override
        public Object visitDouble(Double value) {
            return value.isNaN() || value.isInfinite() ? "NULL" : value.toString();
        }

        @Override
        public Object visitDecimal(java.math.BigDecimal value) {
            return value.toPlainString();
        }

        @Override
        public Object visitJson(com.google.gson.JsonElement value) {
            return visitString(value.toString());
        }
    }
}
