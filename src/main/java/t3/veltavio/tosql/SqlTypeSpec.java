/*
 * Mutable pair of a SqlType and a custom type string, where an empty string means none. Equality
 * and hashing use both values, and copy builds a new spec with the same two values. toMap and
 * fromMap round-trip a spec through a plain map keyed type and customString.
 */
package t3.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SqlTypeSpec {
    private SqlType type;
    /**
     * Expected to be non-null, because hasCustomString and equals call methods on it.
     */
    private String customString = "";

    public SqlTypeSpec(SqlType type) {
        this.type = type;
    }

    public SqlTypeSpec(SqlType type, String customString) {
        this(type);
        this.customString = customString;
    }

    public boolean hasCustomString() {
        return !customString.isEmpty();
    }

    public SqlType getType() {
        return type;
    }

    public void setType(SqlType type) {
        this.type = type;
    }

    public String getCustomString() {
        return customString;
    }

    public void setCustomString(String customString) {
        this.customString = customString;
    }

    public void clearCustomString() {
        customString = "";
    }

    public SqlTypeSpec copy() {
        return new SqlTypeSpec ( type, customString );
    }

    public Map toMap() {
        Map result = new HashMap<>();
        // The type's name is stored so that fromMap can restore it through SqlType.valueOf; a name
        // that valueOf does not know makes fromMap fail.
        result.put("type", type.name());
        result.put("customString", customString);
        return result;
    }

    public static SqlTypeSpec fromMap(Map data) {
        SqlType type = SqlType.valueOf((String) data.get("type"));
        String customString = (String) data.get("customString");
        return new SqlTypeSpec ( type, customString );
    }

    @Override
    public boolean equals(Object other) {
        if ( other instanceof SqlTypeSpec ) {
            SqlTypeSpec otherSpec = (SqlTypeSpec) other;
            return type.equals( otherSpec.type ) && customString.equals( otherSpec.customString );
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash( type, customString );
    }

}
