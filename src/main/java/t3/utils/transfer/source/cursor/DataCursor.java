package t3.utils.transfer.source.cursor;

import org.bson.Document;

/**
 * The documents read from a data source, one at a time.
 */
public interface DataCursor {

  boolean hasNext();

  Document next();
}
