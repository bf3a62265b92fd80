package t3.utils.mapping;

import java.util.HashMap;
import java.util.Map;

import t3.utils.datasets.DatasetModel;
import t3.veltavio.options.ImportOptions;

/**
 * One part of a migration from SQL: the mapping from the SQL datasets to documents, the import
 * options, and the collection the documents go to.
 */
public class MigrationUnit {
    private final DatasetModel configuration;
    private final ImportOptions importOptions;
    /**
     * Not final: a unit can be made without a target database and get one later.
     */
    private String targetDatabase;
    private String targetCollection;

    public MigrationUnit(DatasetModel configuration, ImportOptions importOptions, String targetDatabase, String targetCollection) {
        this.configuration = configuration;
        this.importOptions = importOptions;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
    }

    public DatasetModel getConfiguration() {
        return configuration;
    }

    public ImportOptions getImportOptions() {
        return importOptions;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    /**
     * The unit with the given mapping in place of its own, e.g. the one its tab edits.
     */
    public Map<String, Object> toMap(DatasetModel mapping) {
        Map<String, Object> map = new HashMap<>();
        // The argument is written in place of configuration, so an edited mapping can be saved
        // without making a new unit.
        map.put("mapping", mapping.toMap());
        map.put("importOptions", importOptions.toMap());
        // Unset targets are written as null values.
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static MigrationUnit fromMap(Map<String, Object> map) {
        // Reads the keys that toMap writes. Missing target names come back as null, and a value of
        // another type fails with ClassCastException.
        return new MigrationUnit(DatasetModel.fromMap((Map<String, Object>) map.get("mapping")),
                ImportOptions.fromMap((Map<String, Object>) map.get("importOptions")),
                (String) map.get("targetDatabase"), (String) map.get("targetCollection"));
    }
}
