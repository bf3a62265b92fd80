/*
 * Walks a list of ComparisonContext entries and turns each into a DocPairComparison, using a new
 * DocPairFactory for each entry. hasMore and retrievePair share one iterator, and retrieveRange
 * replaces it with an iterator over a slice of the list, so the two styles of call affect each
 * other.
 */
package app.compare.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.results.pairs.DocPairComparison;
import app.compare.results.pairs.SidedDocPair;
import app.compare.results.context.ComparisonContext;
import t3.utils.connman.ServerConnection;
import app.utils.values.compare.ValueComparator;

/**
 * Fetches and compares the document pairs described by a list of ComparisonContext objects.
 */
public class DocPairRetriever {

    /**
     * Volatile so that a cancel from another thread is seen by the loop in retrieveRange. It is
     * never reset, so every range requested after a cancel comes back empty.
     */
    protected volatile boolean cancelled = false;

    private final ServerConnection sourceConnection;
    private final ServerConnection targetConnection;
    private final FieldFilterList fieldFilters;
    private final ComparisonConfig filterContext;

    protected final List<ComparisonContext> sourceList;
    private Iterator<ComparisonContext> iterator;

    /**
     * @param sourceList       Ids of both documents list
     * @param sourceConnection of source
     * @param targetConnection of target
     */
    public DocPairRetriever(
            List<ComparisonContext> sourceList,
            ServerConnection sourceConnection,
            ServerConnection targetConnection,
            FieldFilterList fieldFilters,
            ComparisonConfig filterContext) {
        this.sourceList = sourceList;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.fieldFilters = fieldFilters;
        this.filterContext = filterContext;

        iterator = sourceList.iterator();
    }

    protected DocPairComparison retrieveNext() {
        DocPairComparison dp = retrievePair();
        return dp;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean hasMore() {
        return iterator.hasNext();
    }

    public DocPairComparison retrievePair() {
        // Throws NoSuchElementException once the iterator is exhausted, so check hasMore first.
        ComparisonContext ids = iterator.next();
        DocPairFactory fact = new DocPairFactory(filterContext);
        SidedDocPair pair = fact.buildSidedPair(
                ids,
                sourceConnection,
                targetConnection);

        // If a fetched id does not match the requested one, null is returned and the context
        // status is not updated.
        if (differs(ids.getSourceId(), pair.getSourceId()) || differs(ids.getTargetId(), pair.getTargetId())) {
            return null;
        } else {
            return fact.compareAndMark(
                    pair,
                    ids,
                    fieldFilters);
        }
    }

    private boolean differs(Object a, Object b) {
        // Byte arrays compare by content and documents through ValueComparator with the comparison
        // config. Everything else uses Objects.equals, so two nulls count as equal.
        if (a instanceof byte[] && b instanceof byte[]) {
            return !Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof Document && b instanceof Document) {
            return !ValueComparator.documentsEqual((Document) a, (Document) b, filterContext);
        }
        return !Objects.equals(a, b);
    }

    public List<DocPairComparison> retrieveRange(int startIndex, int limit) {
        List<DocPairComparison> result = new ArrayList<>();
        // Example: with 10 entries, startIndex 8 and limit 5, endIndex is 10 and two entries are
        // processed. A startIndex outside 0..size makes subList throw.
        int endIndex = Math.min(startIndex + limit, sourceList.size());
        iterator = sourceList.subList(startIndex, endIndex).iterator();

        while (iterator.hasNext()) {
            if (cancelled) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            } else {
                DocPairComparison pair = retrieveNext();
                // Null results from retrievePair are added as well, so the list can hold nulls.
                result.add(pair);
            }
        }
        Logger.debug("DocPairRetriever finished");
        return result;
    }

    public long size() {
        return sourceList.size();
    }
}
