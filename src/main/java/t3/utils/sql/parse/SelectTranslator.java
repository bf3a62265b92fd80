/*
 * Translates one parsed plain SELECT over a single table into a FindQuery, or into an
 * AggregateQuery pipeline when it groups or has a count, sum, avg, min or max call as a select
 * item. WHERE becomes a filter via condition, ORDER BY a sort document, LIMIT and OFFSET a skip
 * and limit, and a schema qualifier the database. translate must record the table name and alias
 * before field runs, since field strips them from qualified columns. Every rejection is an
 * InvalidSqlException at the statement's offset.
 */
package t3.utils.sql.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import t3.utils.sql.parse.errors.InvalidSqlException;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;

/**
 * Translates a SELECT on one table to a find, or to an aggregation when it groups or aggregates.
 */
final class SelectTranslator {

	/**
	 * Lower-case names of the functions that make a SELECT an aggregation; accumulator accepts no
	 * others.
	 */
	private static final List<String> AGGREGATES = Arrays.asList("count", "sum", "avg", "min", "max");

	private final int offset;
	/**
	 * Set by translate and compared in field, after unquoting, to drop a leading table or alias
	 * qualifier.
	 */
	private String tableName;
	private String tableAlias;

	SelectTranslator(int offset) {
		this.offset = offset;
	}

	TranslatedQuery translate(Statement statement) throws InvalidSqlException {
		if (!(statement instanceof PlainSelect)) {
			throw fail("Only SELECT statements on a single collection are supported.");
		}
		PlainSelect select = (PlainSelect) statement;
		// A join or a subquery in FROM is rejected; only a single Table maps to one collection.
		if (!(select.getFromItem() instanceof Table) || select.getJoins() != null) {
			throw fail("SELECT must read from a single collection.");
		}
		Table table = (Table) select.getFromItem();
		tableName = unquote(table.getName());
		tableAlias = table.getAlias() != null ? unquote(table.getAlias().getName()) : null;
		// A schema qualifier, as in [shop].orders, names the database shop; without one db is null
		// in the query.
		String db = table.getSchemaName() != null ? unquote(table.getSchemaName()) : null;

		Document filter = select.getWhere() != null ? condition(select.getWhere()) : new Document();
		Document sort = new Document();
		if (select.getOrderByElements() != null) {
			for (OrderByElement order : select.getOrderByElements()) {
				// Terms append in ORDER BY order, so ORDER BY a, b DESC gives {a: 1, b: -1}; key
				// order is the sort priority.
				sort.append(field(order.getExpression()), order.isAsc() ? 1 : -1);
			}
		}
		int skip = 0;
		int limit = 0;
		Limit lim = select.getLimit();
		if (lim != null) {
			// A missing row count or offset stays 0; pipeline adds $skip and $limit only when they
			// are above 0.
			limit = lim.getRowCount() != null ? number(lim.getRowCount()) : 0;
			skip = lim.getOffset() != null ? number(lim.getOffset()) : 0;
		}
		// A separate OFFSET clause replaces any offset given inside LIMIT.
		if (select.getOffset() != null) {
			skip = number(select.getOffset().getOffset());
		}

		if (select.getHaving() != null) {
			throw fail("HAVING is not supported.");
		}
		if (select.getDistinct() != null) {
			throw fail("SELECT DISTINCT is not supported.");
		}
		// GROUP BY or an aggregate call among the select items switches to a pipeline; otherwise
		// the select items become a find projection.
		if (select.getGroupBy() != null || hasAggregate(select.getSelectItems())) {
			return new AggregateQuery(null, db, tableName,
					pipeline(select, filter, sort, skip, limit));
		}
		return new FindQuery(null, db, tableName, filter, projection(select.getSelectItems()), sort, skip,
				limit);
	}

	/**
	 * Builds an inclusion projection: SELECT name, age gives {name: 1, age: 1, _id: 0}, with _id
	 * hidden unless selected. A * anywhere returns an empty projection, meaning all fields; any
	 * other non-column item fails in field.
	 */
	private Document projection(List<SelectItem<?>> items) throws InvalidSqlException {
		Document projection = new Document();
		for (SelectItem<?> item : items) {
			if (item.getExpression() instanceof AllColumns) {
				return new Document();
			}
			projection.append(field(item.getExpression()), 1);
		}
		if (!projection.containsKey("_id")) {
			projection.append("_id", 0);
		}
		return projection;
	}

	private boolean hasAggregate(List<SelectItem<?>> items) {
		// Only an item that is itself a call counts, and its name is lower-cased first, so
		// COUNT(*) and count(*) both match.
		return items.stream().anyMatch(i -> i.getExpression() instanceof Function
				&& AGGREGATES.contains(((Function) i.getExpression()).getName().toLowerCase(Locale.ROOT)));
	}

	private List<Document> pipeline(PlainSelect select, Document filter, Document sort, int skip, int limit)
			throws InvalidSqlException {
		List<String> keys = new ArrayList<>();
		if (select.getGroupBy() != null) {
			for (Object key : select.getGroupBy().getGroupByExpressionList()) {
				keys.add(field((Expression) key));
			}
		}
		Object id;
		// No GROUP BY gives a null group id, so all matched documents form one group, as for
		// SELECT COUNT(*) FROM t.
		if (keys.isEmpty()) {
			id = null;
		} else if (keys.size() == 1) {
			id = "$" + keys.get(0);
		} else {
			Document compound = new Document();
			// Several keys form a compound id with dots replaced, so GROUP BY a.b, c gives {a_b:
			// "$a.b", c: "$c"}.
			keys.forEach(k -> compound.append(k.replace('.', '_'), "$" + k));
			id = compound;
		}
		Document group = new Document("_id", id);
		Document project = new Document("_id", 0);
		for (SelectItem<?> item : select.getSelectItems()) {
			Expression expr = item.getExpression();
			String alias = item.getAlias() != null ? unquote(item.getAlias().getName()) : null;
			if (expr instanceof Function) {
				Function function = (Function) expr;
				// An aggregate without alias is named by its SQL text with dots replaced, so
				// SUM(t.price) becomes "SUM(t_price)".
				String name = alias != null ? alias : function.toString().replace('.', '_');
				group.append(name, accumulator(function));
				project.append(name, 1);
			} else {
				String key = field(expr);
				// A plain column must be a group key; its value exists after $group only through
				// _id.
				if (!keys.contains(key)) {
					throw fail("Column " + key + " must appear in GROUP BY or in an aggregate function.");
				}
				// Reads the key back from the group id: the whole _id for one key, otherwise
				// _id.<key with dots as underscores>, matching the compound id built above.
				project.append(alias != null ? alias : key,
						keys.size() == 1 ? "$_id" : "$_id." + key.replace('.', '_'));
			}
		}
		List<Document> pipeline = new ArrayList<>();
		// $match comes first so documents are filtered before grouping, and is left out for an
		// empty filter.
		if (!filter.isEmpty()) {
			pipeline.add(new Document("$match", filter));
		}
		pipeline.add(new Document("$group", group));
		pipeline.add(new Document("$project", project));
		// $sort runs after $project, so its field paths are looked up among the projected names
		// (aliases, keys and aggregate names).
		if (!sort.isEmpty()) {
			pipeline.add(new Document("$sort", sort));
		}
		if (skip > 0) {
			pipeline.add(new Document("$skip", skip));
		}
		if (limit > 0) {
			pipeline.add(new Document("$limit", limit));
		}
		return pipeline;
	}

	private Document accumulator(Function function) throws InvalidSqlException {
		String name = function.getName().toLowerCase(Locale.ROOT);
		if (!AGGREGATES.contains(name)) {
			throw fail("Unsupported function: " + function.getName());
		}
		ExpressionList<?> params = function.getParameters();
		if (name.equals("count")) {
			// COUNT(*), COUNT() and a * parameter add 1 for every document of the group.
			if (function.isAllColumns() || params == null || params.get(0) instanceof AllColumns) {
				return new Document("$sum", 1);
			}
			String field = field(params.get(0));
			// COUNT(col) adds 1 only for documents whose field value compares greater than null,
			// else 0.
			return new Document("$sum", new Document("$cond",
					Arrays.asList(new Document("$gt", Arrays.asList("$" + field, null)), 1, 0)));
		}
		// Every other aggregate needs exactly one column, e.g. AVG(price) gives {$avg: "$price"}.
		if (params == null || params.size() != 1) {
			throw fail(function.getName() + " takes one column.");
		}
		return new Document("$" + name, "$" + field(params.get(0)));
	}

	private Document condition(Expression expr) throws InvalidSqlException {
		// A parenthesised condition arrives as a one-element ExpressionList and is unwrapped.
		if (expr instanceof ExpressionList && ((ExpressionList<?>) expr).size() == 1) {
			return condition(((ExpressionList<?>) expr).get(0));
		}
		if (expr instanceof AndExpression) {
			BinaryExpression and = (BinaryExpression) expr;
			// Each AND or OR node gives a two-element $and or $or, nested as the parse tree nests.
			return new Document("$and", Arrays.asList(condition(and.getLeftExpression()),
					condition(and.getRightExpression())));
		}
		if (expr instanceof OrExpression) {
			BinaryExpression or = (BinaryExpression) expr;
			return new Document("$or", Arrays.asList(condition(or.getLeftExpression()),
					condition(or.getRightExpression())));
		}
		if (expr instanceof NotExpression) {
			// $nor over one condition matches the documents that condition does not match.
			return new Document("$nor", List.of(condition(((NotExpression) expr).getExpression())));
		}
		if (expr instanceof EqualsTo) {
			return compare((BinaryExpression) expr, "$eq");
		}
		if (expr instanceof NotEqualsTo) {
			return compare((BinaryExpression) expr, "$ne");
		}
		if (expr instanceof GreaterThan) {
			return compare((BinaryExpression) expr, "$gt");
		}
		if (expr instanceof GreaterThanEquals) {
			return compare((BinaryExpression) expr, "$gte");
		}
		if (expr instanceof MinorThan) {
			return compare((BinaryExpression) expr, "$lt");
		}
		if (expr instanceof MinorThanEquals) {
			return compare((BinaryExpression) expr, "$lte");
		}
		if (expr instanceof IsNullExpression) {
			IsNullExpression isNull = (IsNullExpression) expr;
			// IS NULL becomes {field: {$eq: null}}, which in MongoDB also matches documents
			// lacking the field.
			return new Document(field(isNull.getLeftExpression()),
					new Document(isNull.isNot() ? "$ne" : "$eq", null));
		}
		if (expr instanceof InExpression) {
			InExpression in = (InExpression) expr;
			if (!(in.getRightExpression() instanceof ExpressionList)) {
				throw fail("IN takes a list of values.");
			}
			List<Object> values = new ArrayList<>();
			for (Object value : (ExpressionList<?>) in.getRightExpression()) {
				// Each list entry must be a literal that value accepts; a column or subquery entry
				// fails.
				values.add(value((Expression) value));
			}
			return new Document(field(in.getLeftExpression()), new Document(in.isNot() ? "$nin" : "$in", values));
		}
		if (expr instanceof Between) {
			Between between = (Between) expr;
			// BETWEEN includes both ends, so age BETWEEN 18 AND 30 gives {age: {$gte: 18, $lte:
			// 30}}.
			Document range = new Document("$gte", value(between.getBetweenExpressionStart()))
					.append("$lte", value(between.getBetweenExpressionEnd()));
			Document cond = new Document(field(between.getLeftExpression()), range);
			return between.isNot() ? new Document("$nor", List.of(cond)) : cond;
		}
		if (expr instanceof LikeExpression) {
			LikeExpression like = (LikeExpression) expr;
			Object pattern = value(like.getRightExpression());
			if (!(pattern instanceof String)) {
				throw fail("LIKE takes a string pattern.");
			}
			// The pattern is anchored at both ends by likeToRegex, and ILIKE alone adds
			// case-insensitive matching.
			Pattern regex = Pattern.compile(likeToRegex((String) pattern),
					like.getLikeKeyWord() == LikeExpression.KeyWord.ILIKE ? Pattern.CASE_INSENSITIVE : 0);
			Document cond = new Document(field(like.getLeftExpression()), regex);
			// NOT LIKE keeps the regex but wraps it in $not.
			return like.isNot() ? new Document(field(like.getLeftExpression()), new Document("$not", regex)) : cond;
		}
		throw fail("Unsupported condition: " + expr);
	}

	/**
	 * The left side must be a column and the right a literal, so age > 30 gives {age: {$gt: 30}}
	 * while 30 < age fails. $eq uses the shorthand {age: 30}.
	 */
	private Document compare(BinaryExpression expr, String operator) throws InvalidSqlException {
		Object value = value(expr.getRightExpression());
		String field = field(expr.getLeftExpression());
		return new Document(field, operator.equals("$eq") ? value : new Document(operator, value));
	}

	/**
	 * % becomes .*, _ becomes . and each other character is quoted on its own, so "a%_" gives
	 * "^\Qa\E.*.$". No character escapes % or _.
	 */
	static String likeToRegex(String like) {
		StringBuilder regex = new StringBuilder("^");
		for (char c : like.toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return regex.append('$').toString();
	}

	/**
	 * Literals map to Long, Double, String, Boolean or null; a leading minus is applied only to
	 * Long and Double, and any other sign or value fails.
	 */
	private Object value(Expression expr) throws InvalidSqlException {
		if (expr instanceof LongValue) {
			return ((LongValue) expr).getValue();
		}
		if (expr instanceof DoubleValue) {
			return ((DoubleValue) expr).getValue();
		}
		if (expr instanceof StringValue) {
			return ((StringValue) expr).getValue();
		}
		if (expr instanceof BooleanValue) {
			return ((BooleanValue) expr).getValue();
		}
		if (expr instanceof NullValue) {
			return null;
		}
		if (expr instanceof SignedExpression && ((SignedExpression) expr).getSign() == '-') {
			Object value = value(((SignedExpression) expr).getExpression());
			if (value instanceof Long) {
				return -(Long) value;
			}
			if (value instanceof Double) {
				return -(Double) value;
			}
		}
		if (expr instanceof Column) {
			String name = ((Column) expr).getColumnName();
			// An unquoted true or false may arrive as a column reference; it is read as the
			// Boolean, ignoring case.
			if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
				return Boolean.valueOf(name);
			}
		}
		throw fail("Unsupported value: " + expr);
	}

	private int number(Expression expr) throws InvalidSqlException {
		Object value = value(expr);
		if (!(value instanceof Long)) {
			throw fail("Expected a whole number: " + expr);
		}
		// intValue keeps only the low 32 bits of the Long.
		return ((Long) value).intValue();
	}

	/**
	 * Builds a dotted field path from a column reference, unquoting each part. With FROM orders o,
	 * o.address.city splits its qualifier into [o, address], drops o as the alias and gives
	 * "address.city".
	 */
	private String field(Expression expr) throws InvalidSqlException {
		if (!(expr instanceof Column)) {
			throw fail("Expected a column name: " + expr);
		}
		Column column = (Column) expr;
		List<String> parts = new ArrayList<>();
		// An unqualified column has no table name and is just its column name.
		if (column.getTable() != null && column.getTable().getName() != null) {
			parts.addAll(Arrays.asList(column.getTable().getFullyQualifiedName().split("\\.")));
			String first = unquote(parts.get(0));
			if (first.equals(tableName) || first.equals(tableAlias)) {
				parts.remove(0);
			}
		}
		parts.add(column.getColumnName());
		return parts.stream().map(SelectTranslator::unquote).collect(Collectors.joining("."));
	}

	static String unquote(String name) {
		if (name.length() >= 2) {
			char first = name.charAt(0);
			char last = name.charAt(name.length() - 1);
			// Only one matching pair of [], "" or `` around the whole name is stripped, so "[order
			// date]" gives order date and "[x" stays unchanged.
			if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
				return name.substring(1, name.length() - 1);
			}
		}
		return name;
	}

	private InvalidSqlException fail(String message) {
		// Every error carries the statement's start offset rather than the position of the
		// rejected clause.
		return new InvalidSqlException(message, offset);
	}
}
