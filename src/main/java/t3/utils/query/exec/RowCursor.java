package t3.utils.query.exec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.RootNode;
import t3.utils.export.errors.DocumentException;
import t3.utils.transfer.source.ReadException;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.veltavio.schema.Row;

/**
 * Reads the root dataset's rows batch by batch and builds one document per row: the one-to-one
 * joins and the content of each batch are resolved together.
 */
class RowCursor implements DataCursor {
    private final QueryCursor cursor;
    private final Dataset rootTable;
    private final RootNode node;
    private final ContentNode content;
    private final BatchIterator documents;

    RowCursor(QueryCursor cursor, Dataset rootTable, RootNode node, ContentNode content) {
        this.cursor = cursor;
        this.rootTable = rootTable;
        this.node = node;
        this.content = content;
        this.documents = new BatchIterator(this::nextBatch);
    }

    private List<Document> nextBatch() {
        List<Row> rows = cursor.statement.nextBatch();
        // A null batch means the statement has no more rows. It is passed on so that hasNext
        // reports the end.
        if (rows == null) {
            return null;
        }
        List<Bindings> bindings = rows.stream().map(row -> Bindings.of(rootTable.getName(), row)).collect(Collectors.toList());
        try {
            // The fields are attached for the whole batch before its results are grouped. Both
            // steps work on the same bindings list.
            cursor.attachFields(bindings, node.getContext());
            Map<Bindings, ResultItem> results = cursor.groupResults(bindings, content.getChildren());
            List<Document> batch = new ArrayList<>();
            for (Bindings binding : bindings) {
                // Every binding must have a result under an equal Bindings key, or the next line
                // fails with a NullPointerException.
                ResultItem item = results.get(binding);
                // A result flagged as cursor or as row stops the whole read with a ReadException
                // instead of skipping the row.
                if (item.isCursor()) {
                    throw new ReadException("A value of the row could not be converted to the type of its field.");
                }
                if (item.isRow()) {
                    throw new ReadException("A field mapping does not fit the rows of the source.");
                }
                batch.add((Document) item.get());
            }
            return batch;
        } catch (DocumentException e) {
            // Wrapped so the checked failure can leave nextBatch, which declares no checked
            // exceptions.
            throw new ReadException(e);
        }
    }

    @Override
    public boolean hasNext() {
        return documents.peek() != null;
    }

    @Override
    public Document next() {
        Document next = (Document) documents.next();
        // Past the end the batches give null, which becomes the exception the Iterator contract
        // requires.
        if (next == null) {
            throw new NoSuchElementException();
        }
        return next;
    }
}
