package t3.sync.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ids of the documents a change set touches, in the order they were added, without repeats.
 */
public class IdCollector {
    private final Set<DocumentId> ids = new LinkedHashSet<>();

    public static IdCollector create() {
        return new IdCollector();
    }

    /**
     * A collector that stays empty: no ids chosen.
     */
    public static IdCollector empty() {
        return new IdCollector();
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }

    /**
     * Adding an id already present changes neither the set nor its order.
     */
    public void add(DocumentId id) {
        ids.add(id);
    }

    /**
     * A snapshot: ids added later do not appear in a list already returned.
     */
    public List<DocumentId> getIds() {
        return Collections.unmodifiableList(new ArrayList<>(ids));
    }
}
