package t3.utils.sqlexport;

import java.time.Duration;

/**
 * Totals of one export: documents, time spent writing, rows and bytes written.
 */
public class ExportStats {
    private final long documentCount;
    /**
     * In ServerExporter this covers only the row inserts, not conversion or the schema statements.
     */
    private final Duration duration;
    private final long rowCount;
    /**
     * Always 0 from ServerExporter, which writes no script.
     */
    private final long byteCount;

    public ExportStats(long documentCount, Duration duration, long rowCount, long byteCount) {
        this.documentCount = documentCount;
        this.duration = duration;
        this.rowCount = rowCount;
        this.byteCount = byteCount;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public Duration getDuration() {
        return duration;
    }

    public long getRowCount() {
        return rowCount;
    }

    public long getByteCount() {
        return byteCount;
    }
}
