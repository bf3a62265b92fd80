package t3.utils.query;

import t3.utils.errors.ParseFailure;
import t3.utils.query.model.QueryDescriptor;

/**
 * A query read from a script when it is asked for.
 */
@FunctionalInterface
public interface CollectionConfig {

    /**
     * Gives a ParseFailure where the script does not make a valid query.
     */
    QueryDescriptor get() throws ParseFailure;
}
