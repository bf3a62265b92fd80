package t3.utils.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import eldanex.gui.ServerFixture;
import t3.utils.query.model.Namespace;
import t3.utils.query.model.QueryDescriptor;

class PagedRetrievalTest extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		// Seeds seven documents whose _id and n are both 0 through 6, so each page's expected
		// contents can be listed exactly.
		connection.getDatabase("shop").getCollection("orders")
				.insertMany(IntStream.range(0, 7).mapToObj(i -> new Document("_id", i).append("n", i)).toList());
	}

	/** Records what a retriever reports. */
	private static class Recorder implements PageCallback {
		/**
		 * The result passed to onComplete; it stays null if the task never completes.
		 */
		ProfilerFailure completed;
		/**
		 * The reason passed to onFailure; the dropped-server test reads its message.
		 */
		Throwable failure;

		@Override
		public void onComplete(ProfilerFailure context) {
			completed = context;
		}

		@Override
		public void onAborted(ProfilerFailure context) {
		}

		@Override
		public void onFailure(ProfilerFailure context, Throwable reason) {
			failure = reason;
		}
	}

	/**
	 * Pulls the n value of each returned document in result order, so a page can be compared with
	 * a plain list such as [0, 1, 2].
	 */
	private static List<Object> values(ProfilerFailure result) {
		return result.getDocuments().getDocuments().stream().map(d -> d.getValue("n")).toList();
	}

	@Test
	void pageLoadReadsOnePageAndLeavesTheRestForTheNextPage() {
		Recorder recorder = new Recorder();
		// With a page size of 3 over seven documents, only 0, 1 and 2 come back and the result
		// stays partial.
		new PageLoadTask(connection, new Namespace("shop", "orders"), 0, 3, 0, recorder).run();

		assertNotNull(recorder.completed);
		assertEquals(List.of(0, 1, 2), values(recorder.completed));
		assertTrue(recorder.completed.isPartial());
		Document2 first = recorder.completed.getDocuments().getDocuments().get(0);
		// Document names are numbered from 1 and show the _id, so the first row is named "(1) {_id
		// : ...".
		assertTrue(first.getName().startsWith("(1) {_id : "), first.getName());
	}

	@Test
	void nextPageReadsOnWhereThePreviousPageStopped() {
		Namespace orders = new Namespace("shop", "orders");
		// The first page of three is loaded before NextPageTask runs, so the next page has a page
		// before it to follow.
		new PageLoadTask(connection, orders, 0, 3, 0, new Recorder()).run();
		Recorder recorder = new Recorder();
		// Continuing from position 3 yields the next three documents, 3, 4 and 5.
		new NextPageTask(connection, orders, 3, 1, 3, recorder).run();

		assertEquals(List.of(3, 4, 5), values(recorder.completed));
	}

	@Test
	void lastPageMarksTheResultComplete() {
		Recorder recorder = new Recorder();
		// A page size of 10 is larger than the seven stored documents, so one page holds them all
		// and the result is marked complete with a duration.
		new PageLoadTask(connection, new Namespace("shop", "orders"), 0, 10, 0, recorder).run();

		assertEquals(7, recorder.completed.getDocuments().size());
		assertTrue(recorder.completed.isComplete());
		assertNotNull(recorder.completed.getDuration());
	}

	@Test
	void singleDocumentRetrieverReadsTheMatchAndRefusesOtherLimits() {
		Recorder recorder = new Recorder();
		// A filter on n = 5 with limit(1) is the shape the single-document retriever accepts.
		QueryDescriptor query = QueryDescriptor.create(connection, "shop", "orders").filter(new Document("n", 5)).limit(1);
		new SingleDocumentRetriever(connection, query, recorder).run();

		assertEquals(List.of(5), values(recorder.completed));
		// A query with no limit(1) is refused in the constructor, before anything is read.
		assertThrows(IllegalArgumentException.class, () -> new SingleDocumentRetriever(connection,
				QueryDescriptor.create(connection, "shop", "orders"), recorder));
	}

	@Test
	void droppedServerIsReportedAsConnectionError() {
		Recorder recorder = new Recorder();
		PageLoadTask task = new PageLoadTask(connection, new Namespace("shop", "orders"), 0, 3, 0, recorder);
		// The server is stopped after the task is built but before it runs, so the read itself
		// fails and onFailure must carry a non-empty message.
		server.shutdownNow();
		task.run();

		assertNotNull(recorder.failure);
		assertFalse(recorder.failure.getMessage().isEmpty());
	}
}
