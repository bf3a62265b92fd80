package t3.utils.query.model;

import java.util.Set;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import t3.utils.connman.ServerConnection;

/**
 * A find query on a collection: filter, projection, sort and limit (0: none).
 */
public class QueryDescriptor extends Namespace {

	private Document filter = new Document();
	private Document projection;
	private Document sort;
	private int limit;
	private int skip;

	public QueryDescriptor(String databaseName, String collectionName) {
		super(databaseName, collectionName);
	}

	/**
	 * A query for every document of a collection, bound to a connection.
	 */
	public static QueryDescriptor create(ServerConnection connection, String databaseName, String collectionName) {
		QueryDescriptor query = new QueryDescriptor(databaseName, collectionName);
		query.attach(connection);
		return query;
	}

	/**
	 * The query of a script's call chain: find(filter, projection), sort, skip and limit; the chain's other calls
	 * (cursor options, aggregate) and the script names its arguments refer to have no part in it.
	 */
	public static QueryDescriptor create(String databaseName, String collectionName, QueryChain chain,
			Set<?> referencedNames) {
		QueryDescriptor query = new QueryDescriptor(databaseName, collectionName);
		// Steps apply in order, so a later call of the same kind wins. For example, limit(5) then
		// limit(10) gives a limit of 10.
		for (QueryStep step : chain) {
			Object[] args = step.getArguments();
			Object first = args.length > 0 ? args[0] : null;
			switch (step.getName()) {
			case "find":
				// find() without arguments gives the empty filter and no projection. An argument
				// that is not a Document throws a ClassCastException.
				query.filter((Document) first).projection(args.length > 1 ? (Document) args[1] : null);
				break;
			case "sort":
				query.sort((Document) first);
				break;
			case "limit":
				// Any number is taken as an int, so 5.0 from a script gives 5. A missing argument
				// or a non-number throws.
				query.limit(((Number) first).intValue());
				break;
			case "skip":
				query.skip(((Number) first).intValue());
				break;
			default:
				break;
			}
		}
		return query;
	}

	public QueryDescriptor filter(Document filter) {
		// A null filter becomes the empty document, which matches every document and keeps
		// toString working.
		this.filter = filter == null ? new Document() : filter;
		return this;
	}

	public QueryDescriptor projection(Document projection) {
		this.projection = projection;
		return this;
	}

	public QueryDescriptor sort(Document sort) {
		this.sort = sort;
		return this;
	}

	public QueryDescriptor limit(int limit) {
		this.limit = limit;
		return this;
	}

	public QueryDescriptor skip(int skip) {
		this.skip = skip;
		return this;
	}

	public int getSkip() {
		return skip;
	}

	public Document getFilter() {
		return filter;
	}

	public Document getSort() {
		return sort;
	}

	public Document getProjection() {
		return projection;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	protected FindIterable<Document> find(MongoCollection<Document> collection) {
		// Skip and limit are always passed to the driver, and 0 for either means no skip and no
		// limit.
		FindIterable<Document> find = collection.find(filter).skip(skip).limit(limit);
		if (projection != null) {
			find.projection(projection);
		}
		if (sort != null) {
			find.sort(sort);
		}
		return find;
	}

	@Override
	public String toString() {
		return getFullName() + ".find(" + filter.toJson() + ")";
	}
}
