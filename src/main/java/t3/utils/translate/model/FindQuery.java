/*
 * Holds the parts of a find on one collection; execute applies them to the driver call, and
 * toShellCode prints them as chained shell calls, leaving out parts that are empty or zero.
 * Filter, projection and sort must not be null.
 */
package t3.utils.translate.model;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import org.bson.Document;

import t3.utils.connman.ServerConnection;

/**
 * A SELECT translated to a find: filter, projection, sort, skip and limit.
 */
public class FindQuery extends TranslatedQuery {

	private final Document filter;
	private final Document projection;
	private final Document sort;
	private final int skip;
	/**
	 * Zero means no limit: the driver reads a limit of 0 as unlimited, and toShellCode then prints
	 * no .limit.
	 */
	private final int limit;

	public FindQuery(ServerConnection connection, String databaseName, String collectionName, Document filter,
			Document projection, Document sort, int skip, int limit) {
		super(connection, databaseName, collectionName);
		this.filter = filter;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
	}

	public Document getFilter() {
		return filter;
	}

	public Document getProjection() {
		return projection;
	}

	public Document getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public FindQuery bind(ServerConnection connection, String databaseName) {
		// Filter, projection and sort are passed on as is, so the copy shares these documents.
		return new FindQuery(connection, databaseOr(databaseName), getCollectionName(), filter, projection, sort, skip,
				limit);
	}

	@Override
	public MongoCursor<Document> execute() {
		FindIterable<Document> find = getCollection().find(filter).projection(projection).sort(sort);
		return find.skip(skip).limit(limit).iterator();
	}

	@Override
	public String toShellCode() {
		// The filter is printed even when empty; e.g. filter {"a": 1}, no projection, sort {"b":
		// -1}, skip 0 and limit 10 give db.getCollection("c").find({"a": 1}).sort({"b":
		// -1}).limit(10).
		StringBuilder code = new StringBuilder(shellCollection()).append(".find(").append(filter.toJson());
		if (!projection.isEmpty()) {
			code.append(", ").append(projection.toJson());
		}
		code.append(")");
		if (!sort.isEmpty()) {
			code.append(".sort(").append(sort.toJson()).append(")");
		}
		if (skip > 0) {
			code.append(".skip(").append(skip).append(")");
		}
		if (limit > 0) {
			code.append(".limit(").append(limit).append(")");
		}
		return code.toString();
	}
}
