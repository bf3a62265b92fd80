/*
 * Writes a SQL script for one source collection. export() opens the output target and may write
 * drop statements. It then writes table and index statements produced by a converter built on the
 * collection's root. Each exportDocument() call then appends a commented header and the insert
 * statements for one converted document. export() must run before exportDocument(), because it
 * creates the writer and, when ids are tracked, the maps that record writer positions. Document,
 * row, byte and time counters add up across calls and are read through getStats(); close() shuts
 * the writer and then the record session.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlStatement;
import app.utils.document.Document2;
import t3.utils.jobs.io.CustomColorListener;
import t3.utils.jobs.io.sink.DocumentSchema;
import t3.utils.jobs.io.sink.target.FileTarget;
import t3.utils.jobs.io.sink.target.OutputTarget;
import t3.utils.sqlexport.model.DocumentRecord;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportItemType;
import t3.utils.sqlexport.model.ExportRoot;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

public class ScriptExporter implements DocumentExporter {

    private final OutputTarget stream;
    private ScriptWriter writer;
    private final SourceCollection collection;
    private final boolean trackIds;
    private final boolean resetSource;
    private final SqlRecordSession session;
    private final EditorSupportBase converter;
    /**
     * Frames taken from the table and index statements, newest first, because each one is inserted
     * at index 0.
     */
    private final List<SqlStatement> frames;
    /**
     * These three are filled only when trackIds is true and export() has run; otherwise they stay
     * null and getResult() passes the nulls on.
     */
    private Map<ExportItemType, Long> tableNames;
    private Map<ExportCategory, Long> columnNames;
    private List<Map<ExportItemType, Long>> rowMaps;
    private long documentCount;
    private long elapsedMillis;
    private long rowCount;
    private long byteCount;
    private final boolean dropExisting;

    /**
     * Writes to a FileTarget built from the string, with id tracking off and the source always
     * reset before export.
     */
    public ScriptExporter(String urlString, SourceCollection collection, File dataFolder, boolean dropExisting, Map<String, Object> runtimeMap) {
        this(new FileTarget(urlString), collection, false, true, dataFolder, dropExisting, runtimeMap);
    }

    public ScriptExporter(OutputTarget stream, SourceCollection collection, boolean trackIds, boolean resetSource, File dataFolder, boolean dropExisting, Map<String, Object> runtimeMap) {
        this.stream = stream;
        this.collection = collection;
        ExportRoot root = this.collection.getRoot();
        this.converter = new EditorSupportBase(root);
        this.frames = new LinkedList<>();
        this.trackIds = trackIds;
        this.session = new SqlRecordSession("Export to Script", dataFolder, runtimeMap);
        this.documentCount = 0;
        this.elapsedMillis = 0;
        this.rowCount = 0;
        this.byteCount = 0;
        this.resetSource = resetSource;
        this.dropExisting = dropExisting;
    }

    @Override
    public SourceCollection getCollection() {
        return this.collection;
    }

    @Override
    public ExportStats getStats() {
        return new ExportStats(
                this.documentCount,
                Duration.ofMillis(this.elapsedMillis),
                this.rowCount,
                this.byteCount
        );
    }

    @Override
    public SqlRecordSession getSession() {
        return this.session;
    }

    @Override
    public List<SqlStatement> getFrames() {
        return frames;
    }

    public ExportCounts getResult() {
        return new ExportCounts(this.tableNames, this.columnNames, this.rowMaps);
    }

    @Override
    public void export() {
        // The writer is opened first, so the writes below and later exportDocument calls have a
        // target.
        this.openWriter();

        // Fresh maps on each export() call, so a second run discards the positions recorded by the
        // first.
        if (this.trackIds) {
            this.tableNames = new HashMap<>();
            this.columnNames = new HashMap<>();
            this.rowMaps = new ArrayList<>();
        }

        if (this.resetSource) {
            this.collection.reset();
        }

        this.collection.begin(this.session);

        try {
            DropOption dropOption = this.collection.getDropOption();
            // Drop statements are written only when dropExisting is set and the collection's
            // option is not NO_DROP; DROP_CASCADE asks for cascading drops, and any other value
            // asks for non-cascading ones.
            if (this.dropExisting) {
                if (!dropOption.equals(DropOption.NO_DROP)) {
                    List<ExportStatement> dropStatements = this.converter.dropStatements(
                            dropOption.equals(DropOption.DROP_CASCADE));
                    for (ExportStatement s : dropStatements) {
                        writer.write(s.getSql().toSqlString());
                    }
                }
                List<ExportStatement> tables = this.converter.getTableStatements();
                for (ExportStatement statement : tables) {
                    String txt = statement.getSql().toSqlString();
                    if (this.trackIds) {
                        // Positions are read from the writer before the statement is written, so
                        // each one marks where the statement starts. With currentIndex 10 and a
                        // category count of 3, the category maps to 13. A later statement of the
                        // same kind or category overwrites the earlier entry.
                        this.tableNames.put(statement.getKind(), writer.currentIndex);
                        Map<ExportCategory, Integer> cat = statement.getCategoryCounts();

                        for (ExportCategory e : cat.keySet()) {
                            this.columnNames.put(e, writer.currentIndex + cat.get(e));
                        }
                    }
                    writer.write(txt);
                    SqlStatement frame = statement.getStatement();
                    if (frame != null) {
                        // Prepending keeps frames in reverse write order: tables A then B give [B,
                        // A], and index frames end up ahead of all table frames.
                        this.frames.add(0, frame);
                    }
                }

                List<ExportStatement> indices = this.converter.getIndexStatements();
                for (ExportStatement statement : indices) {
                    String txt = statement.getSql().toSqlString();

                    writer.write(txt);
                    SqlStatement frame = statement.getStatement();
                    if (frame != null) {
                        this.frames.add(0, frame);
                    }
                }
            } else {
                // With dropExisting off nothing is written, but the converter is still asked for
                // table and index statements and the returned lists are discarded.
                this.converter.getTableStatements();
                this.converter.getIndexStatements();
            }
        } catch (IOException e) {
            // The IOException is rethrown wrapped, since export() declares no checked exceptions.
            throw new CustomColorListener(e);
        }
    }

    /**
     * The target is opened before a ScriptWriter wraps it; if open() fails, the exception
     * propagates and no writer is created.
     */
    private void openWriter() {
        try {
            stream.open();
        } catch (IOException e) {
            throw new CustomColorListener(e);
        }
        this.writer = new ScriptWriter(this.stream);
    }

    @Override
    public void exportDocument(Document2 doc, DocumentSchema schema) {
        try {
            // Conversion runs before anything is written, so a document that fails to convert
            // leaves no header in the script.
            DocumentRecord record = this.collection.convert(this.session, doc);
            writer.beginRecord();
            // The header is an SQL line comment holding the document's node value, so each group
            // of inserts is labelled without affecting execution.
            String header = "-- { _id: " + doc.getNodeValue() + " }";
            writer.write(header);

            List<ExportStatement> inserts = converter.convert(record);

            // This map stays null when trackIds is off, so it is built only when it will be
            // stored.
            Map<ExportItemType, Long> rowNames = null;
            if (this.trackIds) {
                rowNames = new HashMap<>();
            }

            // Only the loop that writes inserts is timed; conversion and the header write are not
            // counted in elapsedMillis.
            long start = System.currentTimeMillis();
            for (ExportStatement statement : inserts) {
                if (this.trackIds) {
                    ExportItemType type = statement.getKind();
                    if (rowNames != null) {
                        // putIfAbsent keeps the first position per kind: inserts of kinds X, Y, X
                        // at positions 5, 6 and 7 record X→5 and Y→6.
                        rowNames.putIfAbsent(type, writer.currentIndex);
                    }
                }

                String txt = statement.getSql().toSqlString();
                writer.write(txt);

                // Each insert counts as one row and adds its byte length in the platform default
                // charset; the header line counts toward neither total.
                this.rowCount += 1;
                this.byteCount += txt.getBytes().length;
            }
            long end = System.currentTimeMillis();

            this.elapsedMillis += (end - start);
            this.documentCount += 1;

            if (this.trackIds) {
                // One map is appended per exported document, in call order, so list positions
                // follow export order.
                this.rowMaps.add(rowNames);
            }
        } catch (IOException e) {
            throw new CustomColorListener(e);
        }
    }

    @Override
    public void close() {
        try {
            // The writer is closed before the session; if closing the writer throws,
            // session.close() is never reached.
            writer.close();
            session.close();
        } catch (IOException e) {
            throw new CustomColorListener(e);
        }
    }

}
