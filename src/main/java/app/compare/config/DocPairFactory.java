/*
 * Builds one comparison result for a pair of document ids. buildSidedPair fetches both documents
 * by id under each side's filter query. compareAndMark then either diffs the two with
 * DocumentComparator or, when one side is absent, pairs the present document with a placeholder,
 * and it writes the resulting DiffStatus into the ComparisonContext. Both sides are wrapped as
 * Document2 objects that point at each other as counterparts.
 */
package app.compare.config;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.DocumentComparator;
import app.compare.results.pairs.DocPairComparison;
import app.compare.results.pairs.SidedDocPair;
import app.compare.results.context.ComparisonContext;
import t3.utils.connman.ServerConnection;
import app.utils.document.DiffStatus;
import app.utils.document.Document2;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import t3.utils.codec.parse.json.DocumentParser;

public class DocPairFactory {

    /**
     * Turns ids into the text stored on wrapped documents.
     */
    private final DocumentReader normalizer = new DocumentReader();

    private final ComparisonConfig filterContext;


    public DocPairFactory(ComparisonConfig filterContext) {
        this.filterContext = filterContext;
    }

    public SidedDocPair buildSidedPair(
            ComparisonContext documentIds,
            ServerConnection sourceConnection,
            ServerConnection targetConnection
    ) {
        Document sourceS = fetchDocument(
                documentIds.getSourceId(),
                documentIds.getSourceConfig(),
                sourceConnection
        );
        Document targetS = fetchDocument(
                documentIds.getTargetId(),
                documentIds.getTargetConfig(),
                targetConnection
        );
        // Either document may be null when it was not found or could not be read.
        SidedDocPair pair = new SidedDocPair(
                sourceS,
                targetS);

        return pair;
    }

    public DocPairComparison compareAndMark(
            SidedDocPair pair,
            ComparisonContext ids,
            FieldFilterList fieldFilters) {
        DocPairComparison dp = null;

        // At most one branch runs. If none applies, dp stays null and the context status is left
        // unchanged.
        if (pair.hasBoth()) {
            dp = buildDiffPair(
                    ids.getSourceId(),
                    ids.getTargetId(),
                    pair,
                    fieldFilters);
            // A comparison with no result counts as differing, as does any status other than
            // IDENTICAL.
            if (dp.getResult() == null) {
                ids.setStatus(DiffStatus.DIFFERING);
            } else if (dp.getResult().getStatus() == DiffStatus.IDENTICAL) {
                ids.setStatus(DiffStatus.IDENTICAL);
            } else {
                ids.setStatus(DiffStatus.DIFFERING);
            }
        } else if (pair.isSourceOnly()) {
            dp = buildOrphanPair(
                    ids.getSourceId(),
                    pair.getSourceDocument(),
                    DiffStatus.SOURCE_ONLY_SOURCE_SIDE,
                    DiffStatus.SOURCE_ONLY_TARGET_SIDE,
                    "No target document matched"
            );
            ids.setStatus(DiffStatus.SOURCE_ONLY);

        } else if (pair.isTargetOnly()) {
            dp = buildOrphanPair(
                    ids.getTargetId(),
                    pair.getTargetDocument(),
                    DiffStatus.TARGET_ONLY_TARGET_SIDE,
                    DiffStatus.TARGET_ONLY_SOURCE_SIDE,
                    "No source document matched"
            );
            ids.setStatus(DiffStatus.TARGET_ONLY);
        }

        if (dp != null) {
            // Both sides are finalized after the status is set, and only when there is a result.
            dp.finalizeSource();
        	dp.finalizeTarget();
        }
        return dp;
    }

    private DocPairComparison buildDiffPair(
            Object idA,
            Object idB,
            SidedDocPair pair,
            FieldFilterList fieldFilters
    ) {
        Document2 docA = wrapDocument(
                idA,
                pair.getSourceDocument());
        Document2 docB = wrapDocument(
                idB,
                pair.getTargetDocument());
        // Each wrapped document links to the other before the comparison runs.
        docA.setCounterpart(docB);
        docB.setCounterpart(docA);
        DocumentComparator comparator = new DocumentComparator(
                filterContext
        );
        // The comparator's return value is not used; the returned pair is built from the two
        // documents after compare has run on them.
        comparator.compare(
                docA,
                docB,
                fieldFilters);
        return new DocPairComparison(
                docA,
                docB);
    }

    public Document fetchDocument(
            Object id,
            CollectionConfig collectionConfig,
            ServerConnection connection) {
        Document filterDoc;
        try {
            // The side's filter query is parsed into a document. On a parse failure a warning is
            // logged and null is returned, which callers cannot tell apart from a missing
            // document.
            filterDoc = DocumentConverter.toDocument(
                    new DocumentParser().parse(collectionConfig.getFilterQuery(), false));
        } catch (ParseFailure ex) {
            Logger.warn(ex, "Unable to parse filter query '" + collectionConfig.getFilterQuery());
            return null;
        }
        // Putting _id after parsing replaces any _id in the filter query, so the lookup is
        // narrowed to the requested id. first() returns that document, or null when it fails the
        // remaining filter conditions.
        filterDoc.put("_id", id);
        try {
            Document d1 = connection
                    .getDatabase(collectionConfig.getDatabaseName())
                    .getCollection(collectionConfig.getCollectionName())
                    .find(filterDoc)
                    .first();
            return d1;
        } catch (Exception ex) {
            Logger.warn(ex, "Unable to read document from db:\n" + collectionConfig.getFilterQuery());
            return null;
        }
    }

    private Document2 wrapDocument(
            Object id,
            Document d1) {
        Document2 doc;
        if (d1 == null) {
            // A missing document becomes a placeholder whose text names the id.
            doc = new Document2("'" + id + "' not present", "_id");
        } else {
            doc = DocumentConverter.fromDocument(d1);
            doc.setIdText(
                    this.normalizer.toText(id));
        }
        return doc;
    }

    private DocPairComparison buildOrphanPair(
            Object id,
            Document document,
            DiffStatus notPresentStatus,
            DiffStatus documentStatus,
            String message
    ) {
        Document2 doc1 = wrapDocument(id, document);
        doc1.setStatus(notPresentStatus);
        Document2 doc2 = new Document2(message, "_id");
        doc2.setStatus(documentStatus);

        doc1.setCounterpart(doc2);
        doc2.setCounterpart(doc1);
        DocPairComparison dp;
        // The present document takes the source slot only in the source-only case; in the
        // target-only case the placeholder takes it, so source stays first in both cases.
        // notPresentStatus goes on the wrapped document and documentStatus on the message
        // placeholder.
        if (DiffStatus.SOURCE_ONLY_SOURCE_SIDE.equals(notPresentStatus)) {
            dp = new DocPairComparison(
                    doc1,
                    doc2);
        } else {
            dp = new DocPairComparison(
                    doc2,
                    doc1);
        }
        return dp;
    }
}
