/*
 * Answers each visit call with a SqlTypeDefinition that pairs the SqlType given at construction
 * with a fixed column type string. Each visit method delegates to the matching type method, which
 * builds a new definition on every call. Only jsonType passes a second, labelled string beside the
 * column type.
 */
package t3.veltavio.tosql;

/**
 * Visitor that yields the default SQL column definition for each kind of value.
 */
class SqlTypeDescriptors implements SqlTypeVisitor {

    /**
     * This type is stamped on every definition whichever visit method runs, so visitBoolean on an
     * instance built with some type t yields a BOOLEAN column tagged with t.
     */
    final SqlType sqlType;
    
    SqlTypeDescriptors(SqlType t) {
        sqlType = t;
    }

    public SqlTypeDefinition varcharType() {
        return new SqlTypeDefinition(sqlType,"VARCHAR(32000)");
    }
    public SqlTypeDefinition booleanType() {
        return new SqlTypeDefinition(sqlType,"BOOLEAN");
    }
    public SqlTypeDefinition varbinaryType() {
        return new SqlTypeDefinition(sqlType, "VARBINARY(4000)");
    }

    /**
     * A fixed 12-byte binary column, unlike the 4000-byte column from varbinaryType.
     */
    public SqlTypeDefinition varbinary12Type() {
        return new SqlTypeDefinition(sqlType,"VARBINARY(12)");
    }
    public SqlTypeDefinition timestampType() {
        return new SqlTypeDefinition(sqlType,"TIMESTAMP");
    }
    public SqlTypeDefinition doubleType() {
        return new SqlTypeDefinition(sqlType,"DOUBLE");
    }

    public SqlTypeDefinition integerType() {
        return new SqlTypeDefinition(sqlType,"INTEGER");
    }
    public SqlTypeDefinition jsonType() {
        return new SqlTypeDefinition(sqlType,"VARCHAR(32000)","VARCHAR(32000) (JSON)");
    }

    public SqlTypeDefinition bigintType() {
        return new SqlTypeDefinition(sqlType,"BIGINT");
    }

    /**
     * Visit methods hand back a SqlTypeDefinition typed as Object.
     */
    @Override
    public Object visitBigint() {
        return bigintType();
    }

    @Override
    public Object visitJson() {
        return jsonType();
    }

    @Override
    public Object visitInteger() {
        return integerType();
    }


    @Override
    public Object visitDouble() {
        return doubleType();
    }


    @Override
    public Object visitTimestamp() {
        return timestampType();
    }


    @Override
    public Object visitVarbinary12() {
        return varbinary12Type();
    }

    @Override
    public Object visitVarbinary() {
        return varbinaryType();
    }


    @Override
    public Object visitBoolean() {
        return booleanType();
    }


    @Override
    public Object visitVarchar() {
        return varcharType();
    }

}
