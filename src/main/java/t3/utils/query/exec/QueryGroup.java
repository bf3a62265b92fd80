package t3.utils.query.exec;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.TableName;
import t3.veltavio.schema.Row;
import t3.utils.datasets.JoinCondition;

class QueryGroup {
    // isolation key
    final String key;
    // The table to execute the query on
    final TableName query;
    // Fields to query and match on
    final List<JoinCondition> fields;
    // Names that target the table
    final Set names;

    // the input bindings used
    final List<Bindings> bindingList;

    // one branch per input binding, filled with the results of the query
    final List<ResultBranch> branches;
    // joining field values -> branches expecting them
    private final Multimap<Map, ResultBranch> index;

    /**
     * Branches follow bindingList order. Branches with equal keyed values all receive the same
     * matching rows.
     */
    public QueryGroup(String key, TableName query, List fields, Set names, List values) {
        this.key = key;
        this.query = query;
        this.fields = fields;
        this.names = names;
        this.bindingList = values;

        branches = (List) bindingList.stream().map(v -> new ResultBranch(this, v)).collect(Collectors.toList());
        index = HashMultimap.create();

        for (var branch : branches) {
            index.put(branch.keyedValues, branch);
        }
    }

    /**
     * Yields one tuple of cells per binding holding the key row, in field order. Bindings without
     * it add nothing, and duplicate tuples are kept.
     */
    public List collectValues() {
        List keyTuples = new ArrayList();
        for (var bindings : bindingList) {
            if (bindings.has(key)) {
                List keyValues =
                        (List) fields.stream().map(f -> bindings.get(key).getCell(((JoinCondition)f).getParentColumn()))
                        .collect(Collectors.toList());
                keyTuples.add(keyValues);
            }
        }
        return keyTuples;
    }

    void execute(QueryRunner runner) {
        var fieldKeys = (List)fields.stream().map(JoinCondition::getChildColumn).collect(Collectors.toList());

        var results = runner.run(query, List.copyOf(names), fieldKeys, collectValues());

        for (Row row : (List<Row>) results) {
            distribute(row);
        }
    }

    // splits the input row and adds to each branch that used the row's key values by mapping the keys on the row
    private void distribute(Row row) {
        Map fieldValues = new HashMap();
        for (JoinCondition field : fields) {
            // Mirrors ResultBranch.keyedValues: source column mapped to this row's target-column
            // value. Matching relies on equals, so values of different Java types never match.
            fieldValues.put(field.getParentColumn(), row.getCell(field.getChildColumn()).getValue());
        }
        for (ResultBranch branch : index.get(fieldValues)) {
            branch.results.add(row);
        }
    }
}
