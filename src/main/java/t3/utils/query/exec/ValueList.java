/*
 * Collects the result items for one input binding, such as every row a join produced for it.
 */
package t3.utils.query.exec;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

// Used for collecting the 1<->many query result combinations.
class ValueList implements ResultItem {
    private final List<ResultItem> items = new ArrayList<>();

    public ValueList() {

    }
    public void add(ResultItem item) {
        items.add(item);
    }

    /**
     * Unwraps each item with get, so nested lists become nested value lists and error items
     * contribute null.
     */
    public List values() {
        return (List) items.stream().map(ResultItem::get).collect(Collectors.toList());
    }

    public int size() {
        return items.size();
    }

    /**
     * Checks through nested lists at any depth; one failing item marks the whole list.
     */
    @Override
    public boolean isCursor() {
        return items.stream().anyMatch(i -> i.isCursor());
    }

    @Override
    public boolean isRow() {
        return items.stream().anyMatch(i -> i.isRow());
    }

    @Override
    public Object get() {
        return values();
    }
}
