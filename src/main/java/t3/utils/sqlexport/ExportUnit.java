package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;

import app.utils.DocumentSqlExport;
import app.utils.document.Document2;
import app.veltavio.SqlFormat;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.MappingContext;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.TableMapping;

/**
 * One collection of a migration to SQL and the mapping of its documents to tables.
 */
public class ExportUnit {
    /**
     * How many documents the default mapping is built from.
     */
    public static final int SAMPLE_SIZE = 1000;

    private final MigrationToSqlJob job;
    /**
     * Not final, so fromMap and regenerateIds can replace it.
     */
    private UUID id = UUID.randomUUID();
    private boolean enabled = true;
    private final String databaseName;
    private final String collectionName;
    private final SourceCollection mapping;

    public ExportUnit(MigrationToSqlJob job, String databaseName, String collectionName, SourceCollection mapping) {
        this.job = job;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.mapping = mapping;
    }

    /**
     * A unit whose mapping is built from the first documents of the collection, in the job's SQL
     * format.
     */
    public static ExportUnit create(MigrationToSqlJob job, ServerConnection connection, String databaseName, String collectionName) {
        // Only the first SAMPLE_SIZE documents shape the default mapping. Fields that appear only
        // in later documents get no column.
        List<Document2> sample = new ArrayList<>();
        for (Document document : connection.getDatabase(databaseName).getCollection(collectionName).find().limit(SAMPLE_SIZE)) {
            sample.add(DocumentConverter.convert(document));
        }
        TableMapping table = new TableMapping(DocumentSqlExport.exportWithOptions(collectionName,
                AbstractSchemaScanner.merge(sample, false), true, false, false), collectionName);
        table.populate(new MappingContext());
        // Copies the job's format at creation. The dialog re-sets it on every cached unit when the
        // format changes.
        table.getSqlSettings().getTypeSettings().setSqlFormat(job.getTargetSqlFormat());
        // New units never drop tables. The dialog sets the real option when Run is pressed.
        return new ExportUnit(job, databaseName, collectionName, new SourceCollection(table, DropOption.NO_DROP));
    }

    public UUID getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public SourceCollection getMapping() {
        return mapping;
    }

    public String getSourceDescription() {
        return databaseName + "." + collectionName;
    }

    public String getTargetTableName() {
        return mapping.getTargetMapping().getTableName();
    }

    public String getTargetFileName() {
        return MigrationToSqlJob.buildSqlFileName(collectionName, getTargetTableName());
    }

    /**
     * The source collection must exist and the mapping must write at least one column.
     */
    public List<ValidationIssue> validate(ServerConnection sourceConnection) {
        List<ValidationIssue> issues = new ArrayList<>();
        // A null connection skips the existence check.
        if (sourceConnection != null && !sourceConnection.getCollectionNames(databaseName).contains(collectionName)) {
            issues.add(new ValidationIssue("Source collection not found", "The collection " + getSourceDescription() + " does not exist on the source connection."));
        }
        // Counts only top-level children of the table mapping.
        if (mapping.getTargetMapping().getChildren().isEmpty()) {
            issues.add(new ValidationIssue("Nothing to export", "The mapping of " + getSourceDescription() + " has no fields."));
        }
        return issues;
    }

    public void applySqlTypeRegistries(Map<SqlFormat, SqlTypeRegistry> registries) {
        mapping.getTargetMapping().getSqlSettings().getTypeSettings().setRegistries(registries);
    }

    /**
     * Only the id changes. The mapping and flags stay as they are.
     */
    public void regenerateIds() {
        id = UUID.randomUUID();
    }

    /**
     * Keys must match fromMap. The drop option is stored by enum name, so renaming a DropOption
     * constant breaks saved maps.
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id.toString());
        map.put("enabled", enabled);
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        map.put("dropOption", mapping.getDropOption().name());
        map.put("mapping", mapping.getTargetMapping().toMap());
        return map;
    }

    /**
     * A missing "enabled" or "id" throws on unboxing or parsing. An unknown drop option name makes
     * valueOf throw IllegalArgumentException.
     */
    public static ExportUnit fromMap(MigrationToSqlJob job, Map map) {
        TableMapping table = TableMapping.load((Map) map.get("mapping"));
        SourceCollection source = new SourceCollection(table, DropOption.valueOf((String) map.get("dropOption")));
        ExportUnit unit = new ExportUnit(job, (String) map.get("databaseName"), (String) map.get("collectionName"), source);
        unit.id = UUID.fromString((String) map.get("id"));
        unit.enabled = (boolean) map.get("enabled");
        return unit;
    }

    @Override
    public String toString() {
        return getSourceDescription() + " → " + getTargetTableName();
    }
}
