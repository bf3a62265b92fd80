package t3.veltavio.tosql;

/**
 * The column kinds a document value is written to. The text of each kind per SQL dialect comes from
 * the statement builder; {@link #getDefaultDefinition()} is the generic text.
 */
public enum SqlType {
    VARCHAR,
    BOOLEAN,
    VARBINARY,
    VARBINARY12,
    TIMESTAMP,
    DOUBLE,
    INT32,
    BIGINT,
    JSON;

    /**
     * A new constant needs a case here and a SqlTypeVisitor method; without the case it reaches
     * the exception below.
     */
    public Object visit(SqlTypeVisitor visitor) {
        switch (this) {
            case VARCHAR:
                return visitor.visitVarchar();
            case BOOLEAN:
                return visitor.visitBoolean();
            case VARBINARY:
                return visitor.visitVarbinary();
            case VARBINARY12:
                return visitor.visitVarbinary12();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInteger();
            case BIGINT:
                return visitor.visitBigint();
            case JSON:
                return visitor.visitJson();
        }
        throw new IllegalArgumentException("Unhandled SQL type.");
    }

    public SqlTypeDefinition getDefaultDefinition() {
        // The generic text comes from SqlTypeDescriptors, not from any dialect.
        return (SqlTypeDefinition) visit(new SqlTypeDescriptors(this));
    }
}
