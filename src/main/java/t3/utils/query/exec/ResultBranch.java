package t3.utils.query.exec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.veltavio.schema.Row;

class ResultBranch {
    // The set of input values that yielded the current result set
    final Bindings bindings;

    // Map of joining fields and their values for demuxing the results back into groups
    final Map keyedValues;

    // List of query results demuxed to this branch
    final List<Row> results;

    // Query group that spawned this branch
    final QueryGroup query;

    public ResultBranch(QueryGroup group, Bindings values) {
        this.query = group;
        results = new ArrayList<>();
        bindings = values;

        // Only bindings that hold a row under the group's key get keyedValues. All others share
        // the null key in QueryGroup's index and never receive rows.
        if (values.has(group.key)) {
            // This branch produces values to demux results on
            keyedValues = new HashMap<>();
            for (var field : group.fields) {
                // This is keyed by source column, matching the map QueryGroup.distribute builds
                // from each result row.
                var value = values.get(group.key).getCell(field.getParentColumn()).getValue();
                keyedValues.put(field.getParentColumn(), value);
            }
        } else {
            // this branch was only used for input
            keyedValues = null;
        }
    }
}
