package app.utils;

import java.time.Duration;

import app.utils.document.Document2;
import app.utils.document.DocumentList;
import t3.utils.query.model.Namespace;
import utils.docsview.ResultSet;

/**
 * The outcome of one document retrieval (a page or a scan): the documents read from a namespace, how many
 * were scanned, where the page starts and whether the cursor was read to its end.
 */
public class ProfilerFailure {

	private final Namespace namespace;
	private final DocumentList documents = DocumentList.create();
	/**
	 * Volatile so that other threads see the values the reading thread writes.
	 */
	private volatile boolean exhausted;
	private volatile int scanned;
	/**
	 * Documents removed after reading. They are subtracted from both counts.
	 */
	private int removed;
	private int skip;
	private int pageIndex;
	private Duration duration;
	private ResultSet task;

	public ProfilerFailure(Namespace namespace) {
		this.namespace = namespace;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public void addDocument(Document2 document) {
		documents.add(document);
	}

	public DocumentList getDocuments() {
		return documents;
	}

	/**
	 * Same list as getDocuments.
	 */
	public DocumentList getResult() {
		return documents;
	}

	public void incrementScanned() {
		scanned++;
	}

	public void markExhausted() {
		exhausted = true;
	}

	/**
	 * Whether the cursor was read to its end, so the result holds everything the query returns.
	 */
	public boolean isComplete() {
		return exhausted;
	}

	/**
	 * Whether the read stopped before the end of the cursor, so more documents follow this page.
	 */
	public boolean isPartial() {
		// Always the opposite of isComplete.
		return !exhausted;
	}

	/**
	 * Counts this page only: 50 scanned with 2 removed gives 48.
	 */
	public int getPartialCount() {
		return scanned - removed;
	}

	/**
	 * The number of documents known for the query: those before this page plus those read, less those removed.
	 */
	public int getTotalCount() {
		// For example, skip 100, scanned 50 and removed 2 give 148.
		return skip + scanned - removed;
	}

	public void decrementCount() {
		removed++;
	}

	public void setSkipCount(int skip) {
		this.skip = skip;
	}

	public int getSkip() {
		return skip;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public Duration getDuration() {
		return duration;
	}

	/**
	 * Drops the documents held, once a view no longer shows them.
	 */
	public void release() {
		// Empties the shared list, so getDocuments and getResult both see it empty. The counts
		// stay as they are.
		documents.getDocuments().clear();
	}

	@Override
	public String toString() {
		return namespace + ": " + documents.size() + " document(s)";
	}

	/**
	 * Marks the result as the outcome of the task.
	 */
	public void applyTo(ResultSet task) {
		this.task = task;
	}

	/**
	 * Whether the result is the outcome of the task, so a view still waiting for that task shows it.
	 */
	public boolean belongsTo(ResultSet task) {
		// Compared by identity, not by equals.
		return this.task == task;
	}
}
