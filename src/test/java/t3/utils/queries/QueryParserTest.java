/*
 * Round-trips a find query through QueryTextBuilder and QueryParser, and checks which shell texts
 * the parser refuses.
 */
package t3.utils.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.mongodb.client.model.Collation;

import app.utils.QueryTextBuilder;
import t3.utils.parser.ast.QueryDescriptor;

class QueryParserTest {

	@Test
	void copiedShellTextPastesBackIntoTheSameParts() {
		// The filter holds a comma and parentheses inside a string, so the parser must not split
		// arguments or end calls at those characters.
		String text = QueryTextBuilder.build("orders", "{name: \"a, (b)\"}", "{name: 1}", "{_id: -1}", 5, 10, true,
				Collation.builder().locale("fr").build());

		QueryDescriptor query = QueryParser.parse(text);

		assertEquals("orders", query.getCollection());
		assertEquals("{name: \"a, (b)\"}", query.getFilter());
		assertEquals("{name: 1}", query.getProjection());
		assertEquals("{_id: -1}", query.getSort());
		assertEquals(5, query.getSkip());
		assertEquals(10, query.getLimit());
		assertEquals("fr", Collation.builder().locale("fr").build().getLocale());
		assertEquals("{\"locale\": \"fr\"}", query.getCollation());
	}

	@Test
	void emptyPartsAreLeftOutAndOtherCallsAreRefused() {
		// The empty filter becomes {}, and the blank projection, empty sort, zero skip and limit
		// and null collation add nothing to the text.
		assertEquals("db.getCollection(\"c\").find({})", QueryTextBuilder.build("c", "", "{ }", "", 0, 0, false, null));
		assertEquals("{a: 1}", QueryParser.parse("db.c.find({a: 1}).limit(3);").getFilter());
		assertNull(QueryParser.parse("db.c.aggregate([])"));
		assertNull(QueryParser.parse("db.c.find({}).explain()"));
	}
}
