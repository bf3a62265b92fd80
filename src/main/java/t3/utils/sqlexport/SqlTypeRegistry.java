/*
 * Holds the SQL type objects for one SQL format: one default object per SqlType, kept in a map and
 * looked up with getObject(), plus a list of custom objects that can only be appended or removed.
 * toMap() and fromMap() convert the whole registry to and from a plain map of strings and lists.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;

public class SqlTypeRegistry {

    private final SqlFormat sqlFormat;
    private final Map<SqlType, SqlTypeObject> defaultObjects;
    private final List<SqlTypeObject> customObjects;

    public SqlTypeRegistry(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
        this.customObjects = new ArrayList<>();
        this.defaultObjects = new HashMap<>();

        // Every SqlType gets a default object with a fresh random UUID, so two registries built
        // this way never share ids.
        for (SqlType type : SqlType.values()) {
            SqlTypeObject object = new SqlTypeObject(new SqlTypeSpec(type), UUID.randomUUID(), true);
            this.defaultObjects.put(type, object);
        }
    }

    public SqlTypeRegistry(SqlFormat sqlFormat,
                           Map<SqlType, SqlTypeObject> defaultObjects,
                           List<SqlTypeObject> customObjects) {
        // The given map and list are stored as they are, so later changes made by the caller show
        // through this registry.
        this.sqlFormat = sqlFormat;
        this.defaultObjects = defaultObjects;
        this.customObjects = customObjects;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public SqlTypeObject getObject(SqlType type) {
        return defaultObjects.get(type);
    }

    public List<SqlTypeObject> getDefaultObjects() {
        // A new list on each call, in HashMap iteration order rather than enum order.
        return new ArrayList<>(defaultObjects.values());
    }

    public List<SqlTypeObject> getCustomObjects() {
        // Returns the live list, so adding to it has the same effect as addObject().
        return customObjects;
    }

    public List<SqlTypeObject> getAllObjects() {
        List<SqlTypeObject> list = new ArrayList<>(defaultObjects.values());
        list.addAll(customObjects);
        return list;
    }

    public void addObject(SqlTypeObject object) {
        customObjects.add(object);
    }

    public void removeCustomObject(SqlTypeObject object) {
        // remove() drops only the first equal element and does nothing when none matches.
        customObjects.remove(object);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("sqlFormat", sqlFormat.name());
        // defaultTypes and defaultObjects are read from the same unchanged HashMap through
        // keySet() and values(), which iterate in the same order; fromMap() pairs them by position
        // on that basis.
        map.put("defaultTypes", defaultObjects.keySet().stream()
                .map(SqlType::name)
                .collect(Collectors.toList())
        );
        map.put("defaultObjects", defaultObjects.values().stream()
                .map(SqlTypeObject::toMap)
                .collect(Collectors.toList())
        );
        map.put("customObjects", customObjects.stream()
                .map(SqlTypeObject::toMap)
                .collect(Collectors.toList())
        );

        return map;
    }

    public static SqlTypeRegistry fromMap(Map<String, Object> map) {
        SqlFormat format = SqlFormat.fromString((String) map.get("sqlFormat"));

        // The casts are unchecked; if a list key is absent, stream() is called on null and throws
        // NullPointerException.
        List<SqlType> types = ((List<String>) map.get("defaultTypes")).stream()
                .map(SqlType::valueOf)
                .collect(Collectors.toList());

        List<SqlTypeObject> objects = ((List<Map<String, Object>>) map.get("defaultObjects")).stream()
                .map(SqlTypeObject::fromMap)
                .collect(Collectors.toList());

        Map<SqlType, SqlTypeObject> defaults = new HashMap<>();
        // Types and objects are matched by index: types [A, B] with objects [o1, o2] give A→o1 and
        // B→o2. Fewer objects than types throws IndexOutOfBoundsException, and extra objects are
        // ignored.
        int i = 0;
        for (SqlType type : types) {
            defaults.put(type, objects.get(i));
            i += 1;
        }

        List<SqlTypeObject> customObjects = ((List<Map<String, Object>>) map.get("customObjects")).stream()
                .map(SqlTypeObject::fromMap)
                .collect(Collectors.toList());

        return new SqlTypeRegistry(format, defaults, customObjects);
    }

}
