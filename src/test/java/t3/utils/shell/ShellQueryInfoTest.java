/*
 * Checks how ShellQueryInfo.fromDocument turns a shell's redirected command into a typed query.
 * The "type" field selects the subclass, such as find or aggregate, and "data" holds the command's
 * fields. Numeric skip and limit arrive as doubles and must become integers. A find whose query is
 * not an object is rejected.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class ShellQueryInfoTest {

    @Test
    void redirectedFindBecomesFindQuery() throws Exception {
        // skip and limit are given as doubles, as a shell would send them, so the test can check
        // how they are converted.
        Document data = Document.parse("{database: 'shop', collection: 'orders', query: {a: 1}, fields: {}, sort: {b: -1},"
                + " skip: 10.0, limit: 2.6}");
        FindQueryInfo info = (FindQueryInfo) ShellQueryInfo.fromDocument(new Document("type", "find").append("data", data));
        assertEquals("orders", info.getCollection());
        assertEquals(new Document("a", 1), info.getQuery());
        assertEquals(10, info.getSkip());
        // A limit of 2.6 comes back as 3, so the value is rounded rather than truncated; the skip
        // of 10.0 becomes 10.
        assertEquals(3, info.getLimit());
    }

    @Test
    void redirectedAggregateKeepsPipeline() throws Exception {
        Document data = Document.parse("{database: 'shop', collection: 'orders', pipeline: [{$match: {}}], options: {}}");
        AggregateQueryInfo info = (AggregateQueryInfo) ShellQueryInfo.fromDocument(
                new Document("type", "aggregate").append("data", data));
        // The pipeline stages are kept as they were sent, here one $match with an empty filter.
        assertEquals(List.of(new Document("$match", new Document())), info.getPipeline());
    }

    @Test
    void nonObjectFilterIsRejected() {
        // The query field is a string rather than an object, which must raise
        // InvalidShellQueryException rather than a cast error.
        Document data = Document.parse("{database: 'shop', collection: 'orders', query: 'x', skip: 0.0, limit: 0.0}");
        assertThrows(InvalidShellQueryException.class,
                () -> ShellQueryInfo.fromDocument(new Document("type", "find").append("data", data)));
    }
}
