package t3.sync.mapping.document;

import org.bson.Document;

/**
 * The recorded state of a document before and after one change.
 */
public class DocumentPair {
    public final Document oldDocument;
    public final Document newDocument;

    /**
     * Either document may be null; see DocumentMapper.toPair.
     */
    public DocumentPair(Document oldDocument, Document newDocument) {
        this.oldDocument = oldDocument;
        this.newDocument = newDocument;
    }
}
