package t3.utils.query.exec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * The fields of one document being built from a content node, in the content node's field order.
 * Fields that get no value are left out.
 */
class ColorSelectionListener implements ResultItem {
    private final List<String> keys;
    private final Map<String, ResultItem> items = new LinkedHashMap<>();

    ColorSelectionListener(List<String> keys) {
        this.keys = keys;
    }

    public void put(String key, ResultItem item) {
        // A second put under the same key replaces the first item.
        items.put(key, item);
    }

    /**
     * The field values as a document; nested contents give documents, joins give lists.
     */
    @Override
    public Object get() {
        Document values = new Document();
        // Walks the given keys, not the stored items. The document keeps the key order, and items
        // under any other key are left out.
        for (String key : keys) {
            if (items.containsKey(key)) {
                values.put(key, items.get(key).get());
            }
        }
        return values;
    }

    @Override
    public boolean isCursor() {
        return items.values().stream().anyMatch(ResultItem::isCursor);
    }

    @Override
    public boolean isRow() {
        return items.values().stream().anyMatch(ResultItem::isRow);
    }
}
