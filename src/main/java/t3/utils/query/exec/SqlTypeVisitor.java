package t3.utils.query.exec;

import t3.veltavio.tosql.SqlType;

/**
 * The SqlType a join key value is bound as, from the type of its column. JSON columns are
 * compared as text.
 */
class SqlTypeVisitor implements t3.veltavio.tosql.SqlTypeVisitor {

    SqlTypeVisitor(QueryRunner runner) {
    }

    @Override
    public Object visitVarchar() {
        return SqlType.VARCHAR;
    }

    @Override
    public Object visitBoolean() {
        return SqlType.BOOLEAN;
    }

    @Override
    public Object visitVarbinary() {
        return SqlType.VARBINARY;
    }

    @Override
    public Object visitVarbinary12() {
        return SqlType.VARBINARY12;
    }

    @Override
    public Object visitTimestamp() {
        return SqlType.TIMESTAMP;
    }

    @Override
    public Object visitDouble() {
        return SqlType.DOUBLE;
    }

    /**
     * Integer columns bind as the 32-bit type. Bigint columns need BIGINT so that large values
     * fit.
     */
    @Override
    public Object visitInteger() {
        return SqlType.INT32;
    }

    @Override
    public Object visitBigint() {
        return SqlType.BIGINT;
    }

    /**
     * As VARCHAR, JSON keys join only where their text is equal. Changing this changes which rows
     * match.
     */
    @Override
    public Object visitJson() {
        return SqlType.VARCHAR;
    }
}
