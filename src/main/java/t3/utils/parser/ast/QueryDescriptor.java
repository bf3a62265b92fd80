package t3.utils.parser.ast;

/**
 * The parts of a find query read from shell text: filter, projection and sort as JSON text (empty when
 * absent), skip and limit (0 when absent) and the collation as JSON text (null when absent).
 */
public class QueryDescriptor {

	private final String collection;
	/**
	 * Absent text parts are empty rather than null, so they can be read without a null check.
	 */
	private String filter = "";
	private String projection = "";
	private String sort = "";
	private int skip;
	/**
	 * A value of 0 means no limit was given; any set value is stored as given, even a negative
	 * one.
	 */
	private int limit;
	/**
	 * This part alone stays null when absent, unlike the other text parts.
	 */
	private String collation;

	public QueryDescriptor(String collection) {
		this.collection = collection;
	}

	public String getCollection() {
		return collection;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getProjection() {
		return projection;
	}

	public void setProjection(String projection) {
		this.projection = projection;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getCollation() {
		return collation;
	}

	public void setCollation(String collation) {
		this.collation = collation;
	}
}
