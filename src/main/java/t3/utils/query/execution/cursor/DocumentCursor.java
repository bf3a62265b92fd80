package t3.utils.query.execution.cursor;

import java.io.Closeable;
import java.util.Iterator;

import org.bson.Document;

/**
 * Documents read one at a time from a server; closing it frees the server cursor.
 */
public interface DocumentCursor extends Iterator<Document>, Closeable {

	/**
	 * Declared without IOException, so callers of close need no catch.
	 */
	@Override
	void close();
}
