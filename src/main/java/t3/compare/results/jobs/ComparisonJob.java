/*
 * Sorts the entries of a finished comparison's getDocPairs into differing, source-only and
 * target-only lists, and adds each sorted entry to the selection set. run must be called before
 * the getters have content; the getters return the live collections.
 */
package t3.compare.results.jobs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.compare.config.ComparisonStats;
import app.compare.results.context.ComparisonContext;
import app.utils.document.DiffStatus;

/**
 * Sorts the result entries of a finished comparison into differing documents and documents with
 * no match on the other side; all of them start selected for sync.
 */
public class ComparisonJob {
    private final ComparisonStats stats;
    private final List<ComparisonContext> differences = new ArrayList<>();
    private final List<ComparisonContext> noTargetMatch = new ArrayList<>();
    private final List<ComparisonContext> noSourceMatch = new ArrayList<>();
    /**
     * Insertion order keeps the selection in result order.
     */
    private final Set<ComparisonContext> selectedKeys = new LinkedHashSet<>();

    public ComparisonJob(ComparisonStats stats) {
        this.stats = stats;
    }

    public void run() {
        for (Object entry : stats.getDocPairs()) {
            // Entries are walked as plain objects and cast, so an entry that is not a
            // ComparisonContext throws ClassCastException.
            ComparisonContext context = (ComparisonContext) entry;
            if (context.getStatus() == DiffStatus.DIFFERING) {
                differences.add(context);
            } else if (context.getStatus() == DiffStatus.SOURCE_ONLY) {
                noTargetMatch.add(context);
            } else if (context.getStatus() == DiffStatus.TARGET_ONLY) {
                noSourceMatch.add(context);
            } else {
                // Any other status, such as IDENTICAL or null, is skipped and not selected.
                continue;
            }
            selectedKeys.add(context);
        }
    }

    public ComparisonStats getStats() {
        return stats;
    }

    public List<ComparisonContext> getDifferences() {
        return differences;
    }

    public List<ComparisonContext> getNoTargetMatch() {
        return noTargetMatch;
    }

    public List<ComparisonContext> getNoSourceMatch() {
        return noSourceMatch;
    }

    public Set<ComparisonContext> getSelectedKeys() {
        return selectedKeys;
    }
}
