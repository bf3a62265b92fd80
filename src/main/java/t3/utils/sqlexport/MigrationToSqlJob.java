/*
 * Holds the configuration of a MongoDB-to-SQL migration: source connection, target (a SQL server
 * connection or an output directory), target SQL format, ordered export units and one type
 * registry per migration format. Most setters and the remove and move methods fire property-change
 * events so listeners see edits. validate gathers every problem before a run, and
 * confirmDropTables asks for consent when any unit drops tables. toMap and fromMap serialise the
 * job, and copy round-trips through them.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.jobs.JobBase;
import t3.exceptions.FileFormatException;
import app.veltavio.SqlFormat;
import t3.veltavio.SqlConnection;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.ListMover;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.mongomappings.DropOption;

public class MigrationToSqlJob extends JobBase {
    /**
     * toMap writes this as "version", and fromMap throws FileFormatException for any other value,
     * so changing it makes previously saved jobs fail to load.
     */
    private static final int VERSION = 1;
    private UUID jobId;
    private UUID sourceConnectionId;
    private boolean exportToServer;
    private UUID targetConnectionId;
    private String targetDirectoryPath;
    /**
     * When present, validate reports it as an issue in either export mode. toMap does not store
     * it, so copies start without it.
     */
    private Optional<String> invalidTargetPath = Optional.empty();
    private SqlFormat targetSqlFormat;
    /**
     * Saved by toMap; fromMap keeps the default true when a saved map lacks the key.
     */
    public boolean showIncrementalExecutionOptions = true;

    /**
     * Live connection objects are not serialised, since toMap stores only the ids, so copies start
     * with both set to null.
     */
    private Connection2 sourceConnection = null;
    private SqlConnection targetConnection = null;

    //to prevent showing the warning every time the drop table option is accessed
    private boolean acceptedDropTableWarning = false;

    /**
     * Order matters: describeConnections lists units in this order, and the move methods reorder
     * it in place.
     */
    private final List<ExportUnit> exportUnits = new ArrayList<>();
    /**
     * Filled with a default registry per migration format by the constructor, and replaced as a
     * whole by fromMap when the saved map carries registries.
     */
    private Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistries = new HashMap<>();

    public MigrationToSqlJob() {
        // New jobs get a random id and default to MySQL; fromMap overwrites both.
        jobId = UUID.randomUUID();
        targetSqlFormat = SqlFormat.MYSQL;
        for (SqlFormat value : SqlFormat.availableMigrationExportFormats()) {
            sqlTypeRegistries.put(value, new SqlTypeRegistry(value));
        }
    }

    /**
     * Returns the live map, so edits by callers change this job's registries directly.
     */
    public Map<SqlFormat, SqlTypeRegistry> getSqlTypeRegistries() {
        return sqlTypeRegistries;
    }

    public List<ExportUnit> getExportUnits() {
        // Read-only view; changes must go through the add, insert, remove and move methods.
        return Collections.unmodifiableList(exportUnits);
    }

    public List<ExportUnit> getEnabledExportUnits() {
        // Builds a new list on each call, so later edits to the job do not show up in it.
        return exportUnits.stream()
                .filter(ExportUnit::isEnabled)
                .collect(Collectors.toList());
    }

    /**
     * Unlike removeExportUnit and the move methods, the add and insert methods fire no
     * property-change event.
     */
    public void addExportUnit(ExportUnit exportUnit) {
        exportUnits.add(exportUnit);
    }

    public void insertExportUnit(ExportUnit exportUnit, int index) {
        exportUnits.add(index, exportUnit);
    }

    public void addExportUnits(List<ExportUnit> exportUnits, int index) {
        // Inserts all given units at index, keeping their order; List.addAll throws
        // IndexOutOfBoundsException for an index outside [0, size].
        this.exportUnits.addAll(index, exportUnits);
    }

    public void removeExportUnit(ExportUnit exportUnit) {
        exportUnits.remove(exportUnit);
        firePropertyChange(JobProperty.ExportUnits);
    }

    public void moveExportUnitsUp(List<ExportUnit> exportUnits, ExportUnit exportUnit) {
        // Passes the job's own list together with the caller's list and the unit to ListMover,
        // then notifies listeners that the unit order may have changed.
        ListMover.moveUp(this.exportUnits, exportUnits, exportUnit);
        firePropertyChange(JobProperty.ExportUnits);
    }

    public void moveExportUnitsDown(List<ExportUnit> exportUnits, ExportUnit exportUnit) {
        ListMover.moveDown(this.exportUnits, exportUnits, exportUnit);
        firePropertyChange(JobProperty.ExportUnits);
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        firePropertyChange(JobProperty.SourceConnectionId);
    }

    public boolean isExportToServer() {
        return exportToServer;
    }

    public void setExportToServer(boolean exportToServer) {
        this.exportToServer = exportToServer;
        firePropertyChange(JobProperty.ExportToServer);
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
        firePropertyChange(JobProperty.TargetConnectionId);
    }

    public String getTargetDirectoryPath() {
        return targetDirectoryPath;
    }

    public void setInvalidTargetPath(String targetDirectoryPath) {
        // ofNullable means passing null has the same effect as clearInvalidTargetPath.
        this.invalidTargetPath = Optional.ofNullable(targetDirectoryPath);
    }
    public void clearInvalidTargetPath() {
        this.invalidTargetPath = Optional.empty();
    }

    public void setTargetDirectoryPath(String targetDirectoryPath) {
        this.targetDirectoryPath = targetDirectoryPath;
        firePropertyChange(JobProperty.TargetDirectoryPath);
    }

    public SqlFormat getTargetSqlFormat() {
        return targetSqlFormat;
    }

    public void setTargetSqlFormat(SqlFormat targetSqlFormat) {
        this.targetSqlFormat = targetSqlFormat;
        // every item must have the same target format
        for (ExportUnit exportUnit : exportUnits) {
            // The new format is pushed into each existing unit's type settings before the event
            // fires, so listeners never see units that disagree with the job.
            exportUnit.getMapping().getTargetMapping().getSqlSettings().getTypeSettings().setSqlFormat(targetSqlFormat);
        }
        firePropertyChange(JobProperty.TargetSqlFormat);
    }

    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    public void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public SqlConnection getTargetConnection() {
        return targetConnection;
    }

    public void setTargetConnection(SqlConnection targetConnection) {
        this.targetConnection = targetConnection;
    }

    public boolean isAcceptedDropTableWarning() {
        return acceptedDropTableWarning;
    }

    public void setAcceptedDropTableWarning(boolean acceptedDropTableWarning) {
        this.acceptedDropTableWarning = acceptedDropTableWarning;
    }

    public boolean isShowIncrementalExecutionOptions() {
        return showIncrementalExecutionOptions;
    }

    public void setShowIncrementalExecutionOptions(boolean showIncrementalExecutionOptions) {
        this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
    }

    /**
     * Collects every problem instead of stopping at the first, so an empty result means the job
     * can run. The emptiness check and the per-unit checks use the exportUnits argument, not the
     * job's own list, while the connection checks use the job's stored ids.
     */
    public List<ValidationIssue> validate(ServerConnection sourceConnection, List<ExportUnit> exportUnits) {
        List<ValidationIssue> validationIssues = new ArrayList<>();

        if (getSourceConnectionId() == null) {
            validationIssues.add(new ValidationIssue("No source connection provided", "Please select a MongoDB source connection"));
        } else {
            Connection2 connection = ConnectionManager.getInstance().getConnection(getSourceConnectionId());
            if (connection == null) {
                validationIssues.add(new ValidationIssue("Source connection no longer exists", "The source connection set for this Migration to SQL operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection."));
            }
        }

        // The target connection is only checked when exporting to a server, and the directory path
        // only when writing files, so a job never reports both.
        if (exportToServer) {
            if (getTargetConnectionId() == null) {
                validationIssues.add(new ValidationIssue("No target connection provided", "Please select a SQL target connection"));
            } else {
                SqlConnection targetConnection = SqlConnectionHandler.getInstance().getSqlConnection(getTargetConnectionId());
                if (targetConnection == null) {
                    validationIssues.add(new ValidationIssue("Target connection no longer exists", "The target connection set for this Migration to SQL operation is no longer saved in the SQL Connection Manager. Please select a valid SQL target connection."));
                }
            }
        }

        // isBlank treats null, empty and whitespace-only paths as missing.
        if (!exportToServer && StringUtils.isBlank(getTargetDirectoryPath())) {
            validationIssues.add(new ValidationIssue("No target directory path provided", "Please select a target directory path"));
        }

        if (exportUnits.isEmpty()) {
            validationIssues.add(new ValidationIssue("No export units", "There are no export units to be run"));
        }

        for (ExportUnit exportUnit : exportUnits) {
            validationIssues.addAll(exportUnit.validate(sourceConnection));
        }

        invalidTargetPath.ifPresent(tp -> {
            validationIssues.add(new ValidationIssue("Target path is not valid", "The path [" + tp + "] is not considered as a valid path"));
        });

        return validationIssues;
    }

    /**
     * Returns true when the run may go ahead. Once the flag is set, further prompts are skipped
     * without scanning the units.
     */
    public boolean confirmDropTables(Shell shell) {
        if (!isAcceptedDropTableWarning()) {
            boolean containsDrop = false;
            List<ExportUnit> exportUnits = getExportUnits();
            for (ExportUnit exportUnit : exportUnits) {
                DropOption dropOption = exportUnit.getMapping().getDropOption();
                // Any unit whose drop option is not NO_DROP is enough; the loop stops at the first
                // one found.
                if (!dropOption.equals(DropOption.NO_DROP)) {
                    containsDrop = true;
                    break;
                }
            }

            if (containsDrop) {
                // The button labels give index 0 for "Yes" and 1 for "No", and only 0 counts as
                // consent.
                int clicked =
                    MessageDialogs.showDialog(
                        shell,
                        "Caution!",
                        "One of the export units has either the '" + DropOption.DROP.getDescription() + "' or '" + DropOption.DROP_CASCADE.getDescription() + "' option enabled. These options can be destructive!\n" +
                            "\n" +
                            DropOption.DROP.getDescription() + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database.\n" +
                            "\n" +
                            DropOption.DROP_CASCADE.getDescription() + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database. Additionally, any other table that references table \"X\" will lose this reference and data may be left in inconsistent state.\n\n" +
                            "Double check which tables are being dropped to ensure that no information of value will be lost. Are you sure you want to continue?",
                        4,
                        "migration_to_sql_drop_tables",
                        new String[] { "Yes", "No" },
                        0, 1);
                if(clicked == 0) {
                    setAcceptedDropTableWarning(true);
                    return true;
                }
                // Any other answer leaves the flag unset, so the warning appears again on the next
                // attempt.
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Builds a plain map: UUIDs become strings or null, the format is stored by enum name, and
     * units and registries become lists of their own maps.
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", uuidToString(jobId));
        map.put("version", VERSION);
        map.put("sourceConnectionId", uuidToString(sourceConnectionId));
        map.put("targetConnectionId", uuidToString(targetConnectionId));
        map.put("targetDirectoryPath", targetDirectoryPath);
        map.put("targetSqlFormat", targetSqlFormat.name());
        map.put("exportToServer", exportToServer);
        map.put("exportUnits", exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        map.put("acceptedDropTableWarning", acceptedDropTableWarning);
        // Registries are stored as a list, without their format keys; fromMap matches them back to
        // formats through getSqlFormat.
        map.put("sqlTypeRegistries", sqlTypeRegistries.values().stream().map(SqlTypeRegistry::toMap).collect(Collectors.toList()));
        map.put("showIncrementalExecutionOptions", showIncrementalExecutionOptions);
        return map;
    }

    public static MigrationToSqlJob fromMap(Map map) {
        int version = (int) map.get("version");

        if (version == VERSION) {
            MigrationToSqlJob job = new MigrationToSqlJob();
            // Maps saved without an id get a fresh random one.
            if (map.containsKey("id")) {
                job.jobId = parseUuid((String) map.get("id"));
            } else {
                job.jobId = UUID.randomUUID();
            }
            job.sourceConnectionId = parseUuid((String) map.get("sourceConnectionId"));
            job.targetConnectionId = parseUuid((String) map.get("targetConnectionId"));
            job.targetDirectoryPath = (String) map.get("targetDirectoryPath");
            // A missing or unknown format name matches nothing here, so the job takes the fallback
            // below instead of letting valueOf throw IllegalArgumentException.
            if (SqlFormat.availableExportFormats().stream().noneMatch(format -> format.name().equals(map.get("targetSqlFormat")))) {
                // if the stored SqlFormat is not available, fall back on the first value of the enum
                job.targetSqlFormat = SqlFormat.values()[0];
            } else {
                job.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));
            }
            job.exportToServer = (boolean) map.get("exportToServer");
            // These keys are optional: when absent, the constructor's defaults stay, namely false,
            // the default registries, and true.
            if (map.containsKey("acceptedDropTableWarning")) {
                job.acceptedDropTableWarning = (boolean) map.get("acceptedDropTableWarning");
            }
            if (map.containsKey("sqlTypeRegistries")) {
                List<SqlTypeRegistry> sqlTypeRegistries = ((List<Map>) map.get("sqlTypeRegistries")).stream().map(SqlTypeRegistry::fromMap).collect(Collectors.toList());
                Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistriesMap = new HashMap<>();
                // Rebuilds the map with exactly one registry per migration format, using the saved
                // one when its format matches and a fresh default otherwise. For example, with
                // saved registries for formats A and C and available formats A and B, A keeps its
                // saved registry, B gets a new one, and C's is dropped.
                for (SqlFormat sqlFormat : SqlFormat.availableMigrationExportFormats()) {
                    boolean notFound = true;
                    for (SqlTypeRegistry registry : sqlTypeRegistries) {
                        if (registry.getSqlFormat().equals(sqlFormat)) {
                            sqlTypeRegistriesMap.put(registry.getSqlFormat(), registry);
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        sqlTypeRegistriesMap.put(sqlFormat, new SqlTypeRegistry(sqlFormat));
                    }
                }
                job.sqlTypeRegistries = sqlTypeRegistriesMap;
            }
            if (map.containsKey("showIncrementalExecutionOptions")) {
                job.showIncrementalExecutionOptions = (boolean) map.get("showIncrementalExecutionOptions");
            }
            // Units are built after the registries are settled, so applySqlTypeRegistries hands
            // each unit the final map rather than the constructor's defaults.
            List<ExportUnit> exportUnits = ((List<Map>) map.get("exportUnits")).stream().map(exportUnit -> ExportUnit.fromMap(job, exportUnit)).collect(Collectors.toList());
            job.exportUnits.addAll(exportUnits);
            for (ExportUnit exportUnit : exportUnits) {
                exportUnit.applySqlTypeRegistries(job.getSqlTypeRegistries());
            }
            return job;
        } else {
            throw new FileFormatException("MigrationToSqlJob: invalid file version: " + version);
        }

    }

    private static String uuidToString(UUID uuid) {
        if (uuid == null) {
            return null;
        } else {
            return uuid.toString();
        }
    }

    private static UUID parseUuid(String s) {
        if (s == null) {
            return null;
        } else {
            return UUID.fromString(s);
        }
    }

    public MigrationToSqlJob copy() {
        // Round-trips through toMap and fromMap, so the copy keeps the same job id but not the
        // live connections or the invalid target path, which toMap does not store.
        return MigrationToSqlJob.fromMap(this.toMap());
    }

    public MigrationToSqlJob copyWithNewId() {
        MigrationToSqlJob retVal = copy();
        // The copy gets a fresh job id, and each unit regenerates its own ids.
        retVal.regenerateIds();
        return retVal;
    }

    public void regenerateIds() {
        this.jobId = UUID.randomUUID();
        for(ExportUnit exportUnit : exportUnits) {
            exportUnit.regenerateIds();
        }
    }

    public UUID getJobId() {
        return this.jobId;
    }

    public String describe() {
        // Either lookup may find nothing; describeConnections then prints "<Connection not found>"
        // in its place.
        Connection2 connection = ConnectionManager.getInstance().getConnection(getSourceConnectionId());
        SqlConnection targetConnection = SqlConnectionHandler.getInstance().getSqlConnection(getTargetConnectionId());
        return describeConnections(connection, targetConnection);
    }

    public String describeConnections(Connection2 connection, SqlConnection targetConnection) {
        StringBuilder sb = new StringBuilder();
        sb.append("Migration to SQL").append("\n\n");

        sb.append("Source connection (MongoDB):").append("\n");
        sb.append("\t").append(connection == null ? "<Connection not found>" : connection.getDisplayName()).append("\n\n");

        if (exportToServer) {
            sb.append("Target connection (SQL):").append("\n");
            sb.append("\t").append(targetConnection == null ? "<Connection not found>" : targetConnection.getName());
        } else {
            sb.append("Target directory:").append("\n");
            sb.append("\t").append(StringUtils.trimToEmpty(targetDirectoryPath));
        }
        sb.append("\n\n");

        sb.append("Configuration:").append("\n");
        // Only the first ten units are listed. For example, 12 units give ten lines followed by
        // "And more (total 12 exportUnits)".
        final int maxShown = 10;
        sb.append(
            exportUnits.stream()
                .limit(maxShown)
                .map(s -> String.format("%s → %s", s.getSourceDescription(), exportToServer ? s.getTargetTableName() : s.getTargetFileName()))
                .map(s -> "\t" + s)
                .collect(Collectors.joining("\n"))
        );

        if (exportUnits.size() > maxShown) {
            sb.append("\n").append("And more (total ").append(exportUnits.size()).append(" exportUnits)");
        }

        return sb.toString();
    }

    public static String buildSqlFileName(String collectionName, String tableName) {
        // For example, collection "my coll" and table "t" give "my coll_t.sql", which sanitizes to
        // "my_coll_t.sql".
        return sanitizeFileName(collectionName + "_" + tableName + ".sql");
    }

    static String sanitizeFileName(String fileName) {
        // Each character that is not a letter, digit, dot or hyphen becomes one underscore, so the
        // length stays the same.
        return fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
    }


    public static boolean isFormatAvailable(SqlFormat sqlFormat) {
        // A format is unavailable only when it is Oracle, Sybase or DB2 and the matching feature
        // is missing; every other format passes.
        return (!sqlFormat.isOracle() || AppEnvironment.hasFeature(AppFeature.ORACLE_DB)) &&
                (!sqlFormat.isSybase() || AppEnvironment.hasFeature(AppFeature.SYBASE_DB)) &&
                (!sqlFormat.isDB2() || AppEnvironment.hasFeature(AppFeature.DB2));
    }
}
