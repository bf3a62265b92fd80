package t3.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.ComparisonStats;
import app.compare.config.DocPairRetriever;
import app.compare.config.FieldFilter;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import app.compare.config.KeyGroup;
import app.compare.config.MatchType;
import app.compare.results.pairs.DocPairComparison;
import app.utils.document.DiffStatus;
import stubs.MongoStandIn;
import t3.compare.results.jobs.ComparisonJob;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class ComparisonRunnerImplTest {

	@TempDir
	Path configDir;

	private MongoServer sourceServer;
	private MongoServer targetServer;
	private ServerConnection source;
	private ServerConnection target;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		sourceServer = MongoStandIn.start(0);
		targetServer = MongoStandIn.start(0);
		source = ServerConnection.open(connectionTo(sourceServer));
		target = ServerConnection.open(connectionTo(targetServer));
	}

	@AfterEach
	void tearDown() {
		source.close();
		target.close();
		sourceServer.shutdownNow();
		targetServer.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private static Connection2 connectionTo(MongoServer server) {
		Connection2 connection = new Connection2();
		connection.setName("local");
		connection.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		return connection;
	}

	/**
	 * Both sides name database shop and collection items on their own connections; updated is
	 * ignored wherever it occurs, so it never counts as a difference.
	 */
	private ComparisonConfig config(boolean matchOnId, FieldFilterList matchFields) {
		return new ComparisonConfig(
				new CollectionConfig(source.getId(), "shop", "items", "{}", "{}"),
				new CollectionConfig(target.getId(), "shop", "items", "{}", "{}"),
				matchOnId, matchFields, FieldMode.IGNORE_FIELDS, null,
				new FieldFilterList(List.of(new FieldFilter("updated", MatchType.ANY_OCCURRENCE))));
	}

	@Test
	void comparesTwoCollectionsOnIdAndShowsDifferingPairs() {
		// Traced: _id 1 differs only in the ignored updated field and counts as identical; _id 2
		// differs in name; _id 3 has no target and _id 4 no source.
		source.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("name", "pen").append("updated", 1),
				new Document("_id", 2).append("name", "ink"),
				new Document("_id", 3).append("name", "cap")));
		target.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("name", "pen").append("updated", 2),
				new Document("_id", 2).append("name", "INK"),
				new Document("_id", 4).append("name", "box")));
		ComparisonConfig config = config(true, null);

		ComparisonStats stats = new ComparisonRunnerImpl(null).start(config, source.getClient(), target.getClient());
		ComparisonJob job = new ComparisonJob(stats);
		job.run();

		assertEquals(1, stats.getIdenticalCount());
		assertEquals(2, job.getDifferences().get(0).getSourceId());
		assertEquals(3, job.getNoTargetMatch().get(0).getSourceId());
		assertEquals(4, job.getNoSourceMatch().get(0).getTargetId());
		// Loads pairs 0 to 10 of the differences, here only _id 2, given the ignored fields.
		DocPairRetriever retriever = new DocPairRetriever(job.getDifferences(), source, target, config.getIgnoredFields(), config);
		DocPairComparison pair = retriever.retrieveRange(0, 10).get(0);
		assertEquals(DiffStatus.DIFFERING_SOURCE_SIDE, pair.getSourceDocument().getField("name").getMatchMode());
	}

	@Test
	void documentsSharingMatchValuesAreMultipleMatches() {
		// Source 1 and 2 share sku a and target 7 also has a, so no pair is unique; source 3 has
		// no sku at all.
		source.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("sku", "a"),
				new Document("_id", 2).append("sku", "a"),
				new Document("_id", 3)));
		target.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 7).append("sku", "a")));
		ComparisonConfig config = config(false, new FieldFilterList(List.of(new FieldFilter("sku", MatchType.ABSOLUTE_PATH))));

		ComparisonStats stats = new ComparisonRunnerImpl(null).start(config, source.getClient(), target.getClient());

		// One group stays unmatched, the second value of the pair counts it as one conflict, and
		// one source document lacks the match field.
		assertEquals(1, stats.getUnmatched().size());
		assertEquals(1, KeyGroup.countConflicts(stats.getUnmatched()).getSecond());
		assertEquals(1, stats.getSourceMissingMatchFieldsCount());
	}

	@Test
	void emptyAnyOccurrenceFilterDoesNotMatchANestedPath() {
		FieldFilterList filters = new FieldFilterList(List.of(new FieldFilter("", MatchType.ANY_OCCURRENCE)));

		// assertTimeoutPreemptively runs the check on another thread and aborts it after 5
		// seconds, so an endless match fails instead of hanging; the value it returns must be
		// false.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> filters.matchesFieldPath("a.b")));
	}
}
