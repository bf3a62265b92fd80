/*
 * Runs a migration from MongoDB collections into SQL, either by executing against a live SQL
 * connection or by writing script files. Both paths take the job's enabled units in order. For
 * each unit, the exporter's export() emits the schema statements first. exportDocuments then
 * streams every document of the unit's source collection through that same exporter, close() ends
 * it, and its stats are collected. A server run uses one database connection, opened from the
 * target SqlConnection, for all of its units.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.veltavio.SqlExecutionException;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.SqlConnectionHandler;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;
import t3.utils.mongo.DocumentConverter;

/**
 * Runs a migration to SQL: into its target SQL connection, or into script files, one .sql file per
 * enabled unit in the job's target directory with the unit's export log next to it.
 */
public final class MigrationToSqlRunner {

    private MigrationToSqlRunner() {
    }

    /**
     * Runs the job into its target SQL connection, one unit after the other on one JDBC connection.
     */
    public static List<ExportStats> runToServer(MigrationToSqlJob job, ServerConnection source) {
        SqlConnection target = SqlConnectionHandler.getInstance().getSqlConnection(job.getTargetConnectionId());
        List<ExportStats> stats = new ArrayList<>();
        // The connection is closed after the last unit. A SQLException from opening or closing it
        // reaches the catch below, while SqlExecutionException from a unit propagates unchanged
        // and skips the remaining units.
        try (DatabaseConnection database = target.open()) {
            for (ExportUnit unit : job.getEnabledExportUnits()) {
                // No log file is passed here, unlike runToFiles, which writes a .log beside each
                // script.
                ServerExporter exporter = new ServerExporter(database, unit.getMapping(), null);
                try {
                    exporter.export();
                    exportDocuments(unit, source, exporter);
                } finally {
                    exporter.close();
                }
                stats.add(exporter.getStats());
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Cannot connect to " + target.getName() + ": " + e.getMessage(), e);
        }
        return stats;
    }

    /**
     * Uses an unfiltered find(), so every document of the collection is exported;
     * try-with-resources closes the cursor even when an export throws. Each BSON Document is
     * converted before being handed on with a null schema.
     */
    private static void exportDocuments(ExportUnit unit, ServerConnection source, DocumentExporter exporter) {
        try (MongoCursor<Document> documents = source.getDatabase(unit.getDatabaseName())
                .getCollection(unit.getCollectionName()).find().iterator()) {
            while (documents.hasNext()) {
                exporter.exportDocument(DocumentConverter.convert(documents.next()), null);
            }
        }
    }

    /**
     * Writes one script per enabled unit; for a unit whose target file name is a.sql, the script
     * goes to <directory>/a.sql and its log to <directory>/a.sql.log.
     */
    public static List<ExportStats> runToFiles(MigrationToSqlJob job, ServerConnection source) {
        List<ExportStats> stats = new ArrayList<>();
        File directory = new File(job.getTargetDirectoryPath());
        for (ExportUnit unit : job.getEnabledExportUnits()) {
            File script = new File(directory, unit.getTargetFileName());
            ScriptExporter exporter = new ScriptExporter(script.getPath(), unit.getMapping(),
                    new File(directory, unit.getTargetFileName() + ".log"), true, new HashMap<>());
            exporter.export();
            try {
                exportDocuments(unit, source, exporter);
            } finally {
                exporter.close();
            }
            stats.add(exporter.getStats());
        }
        return stats;
    }
}
