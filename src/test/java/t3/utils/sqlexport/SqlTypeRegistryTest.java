/*
 * Round-trips a type registry through toMap and fromMap. It checks that the SQL format survives,
 * along with a default type's id and spec, and an added custom type's id, spec and non-default
 * flag. Default types are looked up by SqlType, while custom ones come back through
 * getCustomObjects.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;

class SqlTypeRegistryTest {

    @Test
    void keepsDefaultAndCustomTypesThroughItsMap() {
        SqlTypeRegistry registry = new SqlTypeRegistry(SqlFormat.POSTGRE_9_2);
        // The object is built with false as its last argument and is expected back with isDefault
        // false.
        SqlTypeObject custom = new SqlTypeObject(new SqlTypeSpec(SqlType.VARCHAR, "VARCHAR(64)"), UUID.randomUUID(), false);
        registry.addObject(custom);

        SqlTypeRegistry loaded = SqlTypeRegistry.fromMap(registry.toMap());

        assertEquals(SqlFormat.POSTGRE_9_2, loaded.getSqlFormat());
        // The JSON default keeps its id across the round trip, and its spec equals a bare
        // SqlTypeSpec for JSON.
        assertEquals(registry.getObject(SqlType.JSON).getId(), loaded.getObject(SqlType.JSON).getId());
        assertEquals(new SqlTypeSpec(SqlType.JSON), loaded.getObject(SqlType.JSON).getSpec());
        SqlTypeObject loadedCustom = loaded.getCustomObjects().get(0);
        assertEquals(custom.getId(), loadedCustom.getId());
        assertEquals(custom.getSpec(), loadedCustom.getSpec());
        assertFalse(loadedCustom.isDefault());
    }
}
