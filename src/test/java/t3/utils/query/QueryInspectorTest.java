package t3.utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.grammar.ExpressionContext;
import t3.utils.grammar.ScriptParser;

/**
 * Nothing in the program starts the query inspector yet: this reads a shell script through the script grammar and
 * checks which statements it takes for find and aggregate calls, and the query it builds from a find chain.
 */
class QueryInspectorTest {

	@Test
	void findsQueryCallsOfAScript() throws Exception {
		String script = "use shop\n"
				+ "var n = 3 // the page\n"
				+ "db.getSiblingDB('shop').getCollection('orders').find({status: 'A'}, {total: 1}).sort({total: -1}).skip(2).limit(5);\n"
				+ "db.users.aggregate([{$match: {a: 1}}])\n"
				+ "function f() { db.inner.find() }\n"
				+ "print(db.users.find().count())\n";
		var tree = ScriptParser.parse(script);
		var elements = tree.getRuleContexts(ExpressionContext.class);

		// The count and the indexes below follow the expression order of this script, so editing
		// the script shifts them.
		assertEquals(6, QueryInspector.collectCalls(tree).size());
		// The outer expression of a chain is named by its last call, here limit.
		assertEquals("limit", new DocumentWrapper(elements.get(2)).getFunctionName());
		assertFalse(QueryInspector.isQueryCall(elements.get(0)));
		assertTrue(QueryInspector.isFindCall(elements.get(2)));
		assertTrue(QueryInspector.isAggregateCall(elements.get(3)));
		assertFalse(QueryInspector.isFindCall(elements.get(3)));
		assertFalse(QueryInspector.isQueryCall(elements.get(5)));

		// getSiblingDB and getCollection resolve to the full name, and filter, projection, sort,
		// skip and limit are read from the chain.
		var query = new QueryInspector().deferQuery(elements.get(2)).get();
		assertEquals("shop.orders", query.getFullName());
		assertEquals(new Document("status", "A"), query.getFilter());
		assertEquals(new Document("total", 1), query.getProjection());
		assertEquals(new Document("total", -1), query.getSort());
		assertEquals(2, query.getSkip());
		assertEquals(5, query.getLimit());
		// With true, the statement text is cut from the script without its line break.
		assertEquals("db.users.aggregate([{$match: {a: 1}}])", QueryInspector.toText(script, elements.get(3), true));
	}
}
