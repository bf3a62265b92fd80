package app.analysis.ui;

import org.bson.Document;

/**
 * Adds a condition on the value at a field path to the query built for a schema node.
 */
public interface FilterProvider {
	/**
	 * Returns the condition as a query document for the given field path.
	 */
	Document buildFilter(String path);
}
