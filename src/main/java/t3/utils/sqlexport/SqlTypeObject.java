package t3.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.veltavio.tosql.SqlTypeSpec;

/**
 * One entry of a SQL type registry: a type spec under a stable id, either the default entry of its
 * SqlType or one the user added.
 */
public class SqlTypeObject {
    private final SqlTypeSpec spec;
    private final UUID id;
    private final boolean isDefault;

    public SqlTypeObject(SqlTypeSpec spec, UUID id, boolean isDefault) {
        this.spec = spec;
        this.id = id;
        this.isDefault = isDefault;
    }

    public SqlTypeSpec getSpec() {
        return spec;
    }

    public UUID getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Keys match what fromMap reads; the id is stored as its string form so UUID.fromString can
     * read it back.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("spec", spec.toMap());
        map.put("id", id.toString());
        map.put("isDefault", isDefault);
        return map;
    }

    /**
     * Expects a map written by toMap: a missing "isDefault" fails on unboxing, and a missing "id"
     * fails in UUID.fromString.
     */
    public static SqlTypeObject fromMap(Map<String, Object> map) {
        return new SqlTypeObject(SqlTypeSpec.fromMap((Map) map.get("spec")),
                UUID.fromString((String) map.get("id")),
                (boolean) map.get("isDefault"));
    }
}
