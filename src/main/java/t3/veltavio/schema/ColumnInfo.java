package t3.veltavio.schema;

import t3.veltavio.tosql.SqlType;

/**
 * A column of a table or query result: its name, its SqlType and the vendor's type name.
 */
public class ColumnInfo {
    private final String name;
    private final SqlType type;
    private final String typeName;

    /**
     * type and typeName are stored side by side; nothing here checks that they agree.
     */
    public ColumnInfo(String name, SqlType type, String typeName) {
        this.name = name;
        this.type = type;
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }
}
