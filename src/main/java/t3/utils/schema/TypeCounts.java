/*
 * Tallies for each schema node: occurrences by field type and by parent field type.
 */
package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

public class TypeCounts {

    public final Map countsByType = new HashMap();
    public final Map countsByParentType = new HashMap();
}
