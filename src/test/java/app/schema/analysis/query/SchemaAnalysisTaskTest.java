/*
 * Runs the schema analysis task directly against a server holding ten shop.items documents. The
 * tests check how document selection, query, sort and limit decide which documents feed the field
 * and type probabilities. analyze runs the task on the calling thread and returns the request
 * passed to onFinished, or null if the task aborts or fails.
 */
package app.schema.analysis.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import eldanex.gui.ServerFixture;
import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;
import t3.schema.model.AnalysisRequest;
import t3.schema.model.FieldNode;
import t3.schema.model.ObjectNode;
import t3.schema.model.ValueNode;

class SchemaAnalysisTaskTest extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		List<Document> docs = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			Document doc = new Document("_id", i).append("n", i);
			if (i > 6) {
				// Only ids 7-10 get tag: even ids a string and odd ids the long 7, so tag mixes
				// two types.
				doc.append("tag", i % 2 == 0 ? "even" : 7L);
			}
			docs.add(doc);
		}
		connection.getDatabase("shop").getCollection("items").insertMany(docs);
	}

	private AnalysisRequest analyze(String query, String sort, DocumentSelection selection, int limit) {
		AnalysisRequest[] result = new AnalysisRequest[1];
		new SchemaAnalysisTask(new AnalysisSource(connection, "shop", "items"), query, sort, selection, limit, false,
				new AnalysisListener() {
					public void onFinished(AnalysisRequest r) {
						result[0] = r;
					}

					public void onAborted(AnalysisRequest r, String message) {
					}

					public void onFailed(AnalysisRequest r, String message, Throwable e) {
					}
				}).run();
		return result[0];
	}

	private static FieldNode field(AnalysisRequest request, String name) {
		// Looks only at top-level fields of the root object and returns null when the name is
		// absent.
		return ((ObjectNode) request.root.getValue()).getFields().stream().filter(f -> f.getKey().equals(name)).findFirst().orElse(null);
	}

	@Test
	void lastDocumentsGiveFieldAndTypeProbabilities() {
		// Sorted by _id, the last four documents are ids 7-10: all have tag (probability 1.0), and
		// two of the four hold strings (0.5).
		AnalysisRequest request = analyze("{}", "{\"_id\": 1}", DocumentSelection.LAST_DOCS, 4);

		assertEquals(4, request.getDocumentCount());
		FieldNode tag = field(request, "tag");
		assertEquals(1.0, tag.getProbability());
		ValueNode strings = tag.getTypes().stream().filter(v -> v.getFieldType() == FieldType.STRING).findFirst().get();
		assertEquals(0.5, strings.getProbability());
		assertEquals(new Document("tag", new Document("$exists", true)),
				QueryBuilder.buildQuery(request, tag, Optional.empty()));
	}

	@Test
	void firstDocumentsWithQueryStopAtLimit() {
		// n > 2 sorted by n gives ids 3, 4 and 5 first; none of them has tag, so the field is
		// absent.
		AnalysisRequest request = analyze("{\"n\": {\"$gt\": 2}}", "{\"n\": 1}", DocumentSelection.FIRST_DOCS, 3);

		assertEquals(3, request.getDocumentCount());
		assertNull(field(request, "tag"));
	}

	@Test
	void randomSampleReadsLimitDocuments() {
		AnalysisRequest request = analyze("{}", "{}", DocumentSelection.RANDOM_DOCS, 5);

		assertEquals(5, request.getDocumentCount());
	}
}
