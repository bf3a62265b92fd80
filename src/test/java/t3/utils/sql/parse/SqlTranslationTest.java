package t3.utils.sql.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import java.nio.file.Path;
import java.util.ArrayList;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCursor;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

import t3.utils.sql.parse.errors.InvalidSqlException;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;

class SqlTranslationTest {

	/**
	 * Translates the statement at offset 0 with no connection, against database "db", and casts
	 * the result to a FindQuery; a grouped statement would fail the cast.
	 */
	private static FindQuery find(String sql) throws InvalidSqlException {
		return (FindQuery) SqlScript.parse(sql).statementAt(0).translate(null, "db");
	}

	/**
	 * Same as find but for statements that translate to an aggregation, returning only the
	 * pipeline stages.
	 */
	private static List<Document> pipeline(String sql) throws InvalidSqlException {
		return ((AggregateQuery) SqlScript.parse(sql).statementAt(0).translate(null, "db")).getPipeline();
	}

	@Test
	void whereTranslatesToFilter() throws Exception {
		// A bracketed name allows a space in the collection name. AND chains nest from the left,
		// so the three ANDs give three nested $and levels. LIKE 'x%' becomes the quoted regex
		// ^\Qx\E.*$, and IS NOT NULL becomes $ne null.
		FindQuery query = find("select * from [my coll] where a = 1 and (b > 2.5 or c like 'x%') and d in ('p', 'q')"
				+ " and e is not null");
		assertEquals("my coll", query.getCollectionName());
		assertEquals(Document.parse("{$and: [{$and: [{$and: [{a: 1}, {$or: [{b: {$gt: 2.5}}, {c: {$regularExpression:"
				+ " {pattern: '^\\\\Qx\\\\E.*$', options: ''}}}]}]}, {d: {$in: ['p', 'q']}}]}, {e: {$ne: null}}]}")
				.toJson(), query.getFilter().toJson());
	}

	@Test
	void projectionListsColumnsAndDropsId() throws Exception {
		// When columns are listed, _id is excluded with 0 unless it is listed itself. The table
		// alias p is stripped from p.name, while t.x stays as a dotted path because no table is
		// called t. SELECT * gives an empty projection.
		assertEquals(new Document("name", 1).append("t.x", 1).append("_id", 0),
				find("select name, t.x from people").getProjection());
		assertEquals(new Document("name", 1).append("_id", 1), find("select p.name, _id from people p").getProjection());
		assertEquals(new Document(), find("select * from people").getProjection());
	}

	@Test
	void orderByLimitOffset() throws Exception {
		// DESC maps to -1 and a plain column to 1. LIMIT and OFFSET map to limit 10 and skip 20.
		FindQuery query = find("select * from people order by age desc, name limit 10 offset 20");
		assertEquals(new Document("age", -1).append("name", 1), query.getSort());
		assertEquals(10, query.getLimit());
		assertEquals(20, query.getSkip());
		// In the two-number form "limit 5, 7" the first number is the offset, so skip is 5.
		assertEquals(5, find("select * from people limit 5, 7").getSkip());
	}

	@Test
	void groupByTranslatesToAggregate() throws Exception {
		// GROUP BY gives $match, $group, $project, $sort and $limit, in that order. COUNT(*)
		// becomes $sum 1, and the grouping key is moved from _id back to city in $project. The
		// literal 18 is compared as a long, 18L.
		assertEquals(List.of(new Document("$match", new Document("age", new Document("$gte", 18L))),
				new Document("$group", new Document("_id", "$city").append("n", new Document("$sum", 1))
						.append("avg(age)", new Document("$avg", "$age"))),
				new Document("$project", new Document("_id", 0).append("city", "$_id").append("n", 1)
						.append("avg(age)", 1)),
				new Document("$sort", new Document("n", -1)), new Document("$limit", 3)),
				pipeline("select city, count(*) as n, avg(age) from people where age >= 18 group by city"
						+ " order by n desc limit 3"));
		// Selecting name while grouping by city is rejected because name is neither grouped nor
		// aggregated; HAVING and DISTINCT are also rejected.
		assertThrows(InvalidSqlException.class, () -> pipeline("select name, count(*) from people group by city"));
		assertThrows(InvalidSqlException.class,
				() -> pipeline("select city, count(*) as n from people group by city having count(*) > 1"));
		assertThrows(InvalidSqlException.class, () -> find("select distinct city from people"));
		// An aggregate with no GROUP BY groups everything under _id null. The dot in d.qty is
		// replaced by an underscore in the output field name, sum(d_qty).
		assertEquals(new Document("$group", new Document("_id", null).append("sum(d_qty)", new Document("$sum", "$d.qty"))),
				pipeline("select sum(d.qty) from orders").get(0));
	}

	@Test
	void statementAtCaretAndErrorPosition() throws Exception {
		String text = "select * from a;\nselect * from b;\n";
		// The offset of "from b" falls inside the second statement, so that statement is the one
		// translated.
		assertEquals("b", SqlScript.parse(text).statementAt(text.indexOf("from b")).translate(null, "db")
				.getCollectionName());
		InvalidSqlException ex = assertThrows(InvalidSqlException.class,
				() -> SqlScript.parse("select * from a;\nselect * fro b").statementAt(20));
		// Offset 20 lies in the broken second statement. The error position is the length of
		// "select * from a;\nselect * fro ", that is 17 + 13 = 30, which is where "b" starts.
		assertEquals("select * from a;\nselect * fro ".length(), ex.getPosition());
	}

	@Test
	void translatedQueriesRunOnServer(@TempDir Path configDir) throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		MongoServer server = MongoStandIn.start(0);
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ServerConnection connection = ServerConnection.open(config);
		try {
			connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
					new Document("item", "pen").append("qty", 3), new Document("item", "ink").append("qty", 5),
					new Document("item", "pen").append("qty", 4)));
			// Only the pen documents pass the filter, sorted by qty descending, and the listed
			// column drops _id, so the rows are exactly {qty: 4} and {qty: 3}.
			assertEquals(List.of(new Document("qty", 4), new Document("qty", 3)), run(connection,
					"select qty from orders where item = 'pen' order by qty desc"));
			// Grouping by item sums ink to 5 and pen to 3 + 4 = 7, and ORDER BY item puts ink
			// first.
			assertEquals(List.of(new Document("item", "ink").append("total", 5),
					new Document("item", "pen").append("total", 7)), run(connection,
					"select item, sum(qty) as total from orders group by item order by item"));
		} finally {
			// Cleanup runs even when an assertion fails, so no server, connection or directory
			// property is left behind for other tests.
			connection.close();
			server.shutdownNow();
			System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
			AppSettings.reset();
		}
	}

	/**
	 * Translates the first statement against the shop database on a real connection and drains its
	 * cursor into a list; try-with-resources closes the cursor even if iteration throws.
	 */
	private static List<Document> run(ServerConnection connection, String sql) throws InvalidSqlException {
		TranslatedQuery query = SqlScript.parse(sql).statementAt(0).translate(connection, "shop");
		List<Document> docs = new ArrayList<>();
		try (MongoCursor<Document> cursor = query.execute()) {
			cursor.forEachRemaining(docs::add);
		}
		return docs;
	}
}
