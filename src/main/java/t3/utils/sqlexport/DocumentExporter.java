package t3.utils.sqlexport;

import java.util.List;

import app.utils.document.Document2;
import app.veltavio.SqlStatement;
import t3.utils.jobs.io.sink.DocumentSchema;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Exports the documents of one source collection: export() once, then each document, then close().
 */
public interface DocumentExporter {

    SourceCollection getCollection();

    ExportStats getStats();

    SqlRecordSession getSession();

    /**
     * The statements that undo what the export created, latest first.
     */
    List<SqlStatement> getFrames();

    void export();

    void exportDocument(Document2 doc, DocumentSchema schema);

    void close();
}
