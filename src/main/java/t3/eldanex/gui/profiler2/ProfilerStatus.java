package t3.eldanex.gui.profiler2;

import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;

/**
 * Holds whether the profiler is enabled together with the profiling status document.
 */

public class ProfilerStatus {

    private boolean enabled;
    private Document2 document;

    /**
     * document may be null; hasQueryFilter then reports no filter.
     */
    public ProfilerStatus(boolean enabled, Document2 document) {
        this.enabled = enabled;
        this.document = document;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public Document2 getDocument() {
        return document;
    }

    /**
     * @return true if the status document holds an array "filter" on the operation type
     *          or on aggregation commands, otherwise false
     */
    public boolean hasQueryFilter() {
        // A missing status document counts as no filter.
        if (null == document) {
            return false;
        }
        if (null != document.getField("filter")) {
            DocumentField filterField = document.getField("filter");
            if (filterField instanceof DocumentArray) {
                DocumentArray filterArrayField = (DocumentArray) filterField;
                List<DocumentField> filters = filterArrayField.getChildren();
                // Only the first element whose value is "query", "command" or boolean true decides
                // the result; later elements are not examined.
                for (DocumentField filter : filters) {
                    // profiler filter can be either
                    // op:$eq:query or op:query
                    // op:$eq:command or op:command
                    if ("query".equals(filter.getValue()) || "command".equals(filter.getValue())) {
                        // Returns at once, even when the answer is false, so a negated op filter
                        // ends the search.
                        return isOpInFilter(filter);
                    } else { // aggregation filter
                        Object value = filter.getValue();
                        // Non-boolean values and false are skipped and the loop continues.
                        if (value instanceof Boolean) {
                            Boolean aBoolean = (Boolean) value;
                            if (aBoolean) { // $exists : field : true
                                return isAggregationFilter(filter);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return true if profiler filter is slow filter
     */
   private boolean isOpInFilter(DocumentField filter) {
       // An array element is checked through its parent: true for op.$in, false for op.$nin.
       if (filter.isArrayElement()) { // test op $in query or $in command
           DocumentField potentialIn = filter.getParent();
           // Assumes an array element always has a parent that itself has a parent; otherwise this
           // throws NullPointerException.
           if (potentialIn.getName().equals("$in") && "op".equals(potentialIn.getParent().getName())) {
               return true;
           } else if (potentialIn.getName().equals("$nin") && "op".equals(potentialIn.getParent().getName())) {
               return false;
           }
       } else { // test op $eq query or $eq command
           if ("$eq".equals(filter.getName()) && "op".equals(filter.getParent().getName())) {
               return true;
           } else if ("$neq".equals(filter.getName()) && "op".equals(filter.getParent().getName())) {
               return false;
           }
       }
       // Any other shape, such as a field not under "op", does not count as a query filter.
       return false;
   }

    /**
     * Return true if profiler filter is aggregation filter
     */
    private boolean isAggregationFilter(DocumentField filter) {
        // test command.aggregation.$exists : true
        if ("$exists".equals(filter.getName()) && "command.aggregation".equals(filter.getParent().getName())) {
            return true;
        }
        // test nested command : aggregation : $exists : true
        if ("$exists".equals(filter.getName()) && "aggregation".equals(filter.getParent().getName())
                && null != filter.getParent().getParent()
                && "command".equals(filter.getParent().getParent().getName())) {
            return true;
        }
        return false;
    }
}
