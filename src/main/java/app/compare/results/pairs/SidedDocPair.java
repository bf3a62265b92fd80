/*
 * Pairs a fetched source and target BSON document, either possibly null, and works out each side's
 * _id and which sides are present from null checks alone.
 */
package app.compare.results.pairs;

import org.bson.Document;

/**
 * A fetched source and target document; either is null when that side has none.
 */
public class SidedDocPair {
    private final Document sourceDocument;
    private final Document targetDocument;

    public SidedDocPair(Document sourceDocument, Document targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    /**
     * Null when the source side is absent; otherwise the _id value, which is also null when the
     * document has no _id.
     */
    public Object getSourceId() {
        return sourceDocument == null ? null : sourceDocument.get("_id");
    }

    public Object getTargetId() {
        return targetDocument == null ? null : targetDocument.get("_id");
    }

    /**
     * At most one of hasBoth, isSourceOnly and isTargetOnly holds; when both sides are null, all
     * three are false.
     */
    public boolean hasBoth() {
        return sourceDocument != null && targetDocument != null;
    }

    public boolean isSourceOnly() {
        return sourceDocument != null && targetDocument == null;
    }

    public boolean isTargetOnly() {
        return sourceDocument == null && targetDocument != null;
    }
}
