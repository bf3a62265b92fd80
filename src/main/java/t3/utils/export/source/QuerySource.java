/*
 * A collection source narrowed by a query: only the query text, kind and map change, so scans
 * filter by the stored query.
 */
package t3.utils.export.source;

import java.util.Map;

/**
 * The documents of a collection that match a query.
 */
public class QuerySource extends CollectionSource {
	private final String queryText;

	public QuerySource(String connectionName, String database, String collection, String queryText) {
		super(connectionName, database, collection);
		this.queryText = queryText;
	}

	@Override
	public String getQueryText() {
		return queryText;
	}

	@Override
	public String getKind() {
		return "Query";
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		// Replaces the COLLECTION type set by super, so SourceFactory rebuilds a QuerySource.
		map.put("type", SourceType.QUERY.name());
		map.put("query", queryText);
		return map;
	}
}
