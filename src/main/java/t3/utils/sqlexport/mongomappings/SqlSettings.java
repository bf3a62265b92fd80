package t3.utils.sqlexport.mongomappings;

import java.util.Map;

/**
 * The SQL side of a table mapping: its type settings.
 */
public class SqlSettings {
    private final TypeSettings typeSettings;

    public SqlSettings(TypeSettings typeSettings) {
        this.typeSettings = typeSettings;
    }

    public TypeSettings getTypeSettings() {
        return typeSettings;
    }

    /**
     * Only the format is saved, by enum name. TableMapping.load reads it back with
     * SqlFormat.fromString.
     */
    Map toMap() {
        return Map.of("sqlFormat", typeSettings.getSqlFormat().name());
    }
}
