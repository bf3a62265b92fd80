package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlTypeRegistry;

/**
 * The SQL format a mapping's column types are written in, and the type registries of the job.
 */
public class TypeSettings {
    private SqlFormat sqlFormat;
    /**
     * Registries are keyed by format, so changing the format switches the registry getRegistry
     * returns without resetting them.
     */
    private Map<SqlFormat, SqlTypeRegistry> registries;

    public TypeSettings(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public void setRegistries(Map<SqlFormat, SqlTypeRegistry> registries) {
        this.registries = registries;
    }

    /**
     * The registry of the current format, or null before the job's registries are applied.
     */
    public SqlTypeRegistry getRegistry() {
        return registries == null ? null : registries.get(sqlFormat);
    }
}
