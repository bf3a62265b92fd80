package app.compare.results.pairs;

import app.utils.document.DiffStatus;
import app.utils.document.Document2;

/**
 * A compared pair of wrapped documents, source on the left and target on the right, with the
 * diff status marked on their fields.
 */
public class DocPairComparison {
    private final Document2 sourceDocument;
    private final Document2 targetDocument;
    private boolean sourceFinal;
    private boolean targetFinal;

    /**
     * The outcome of the pair: IDENTICAL when no field of the source side was marked, else
     * DIFFERING.
     */
    public static class Result {
        private final DiffStatus status;

        Result(DiffStatus status) {
            this.status = status;
        }

        public DiffStatus getStatus() {
            return status;
        }
    }

    public DocPairComparison(Document2 sourceDocument, Document2 targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document2 getSourceDocument() {
        return sourceDocument;
    }

    public Document2 getTargetDocument() {
        return targetDocument;
    }

    public Result getResult() {
        // Only the source document's match mode decides: any mode other than IDENTICAL, null
        // included, gives DIFFERING. Each call builds a new Result.
        return new Result(sourceDocument.getMatchMode() == DiffStatus.IDENTICAL ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING);
    }

    public void finalizeSource() {
        sourceFinal = true;
    }

    public void finalizeTarget() {
        targetFinal = true;
    }

    /**
     * True only once both finalizeSource and finalizeTarget have been called; neither flag is ever
     * cleared.
     */
    public boolean isFinal() {
        return sourceFinal && targetFinal;
    }
}
