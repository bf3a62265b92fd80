/*
 * Maps each dataset name to the row bound for it; the constructor copies the given map, so later
 * puts leave the source map and any other Bindings built from it unchanged.
 */
package t3.utils.query.exec;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.schema.Row;

class Bindings {
    // dataset name -> the row bound for that dataset
    final Map values;

    Bindings(Map values) {
        this.values = new HashMap(values);
    }

    public Row get(String key) {
        return (Row) this.values.get(key);
    }

    /**
     * Checks a dataset name key in the same map that get reads; get returns null for an absent
     * name.
     */
    public boolean has(String field) {
        return values.containsKey(field);
    }

    public static Bindings of(String key, Row value) {
        Map map = new HashMap<>();
        map.put(key, value);
        return new Bindings(map);
    }

    public void put(String datasetName, Row row) {
        values.put(datasetName, row);
    }
}
