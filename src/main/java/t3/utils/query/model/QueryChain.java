package t3.utils.query.model;

import java.util.ArrayList;

/**
 * The calls of a query in the order the script makes them, as find, sort, limit.
 */
public class QueryChain extends ArrayList<QueryStep> {

    /**
     * Fixed so that serialized chains stay readable after the class changes.
     */
    private static final long serialVersionUID = 1L;
}
