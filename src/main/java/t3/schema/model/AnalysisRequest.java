/*
 * Holds the settings and outcome of one schema analysis run. The source fixes the database and
 * collection. The setters take the limit, selection, summary mode, parsed query and sort, the
 * times and the collection size. The typed query and sort text live in a separate Criteria object,
 * returned by reference. The schema tree grows under root as documents are read. finishRun must be
 * called when the run ends to copy the root's count into the document count, which stays 0 until
 * then.
 */
package t3.schema.model;

import java.util.Date;
import java.util.UUID;

import org.bson.Document;

import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;

/**
 * One schema analysis: what it reads (collection, query, sort, selection, limit), when it ran,
 * and the schema tree it built under the root field.
 */
public class AnalysisRequest {

	/**
	 * The query and sort as the user typed them.
	 */
	public static class Criteria {
		private String queryText;
		private String sortText;

		public String getQueryText() {
			return queryText;
		}

		public void setQueryText(String queryText) {
			this.queryText = queryText;
		}

		public String getSortText() {
			return sortText;
		}

		public void setSortText(String sortText) {
			this.sortText = sortText;
		}
	}

	/**
	 * Has no parent value node, so isRoot holds for it and its path is its empty key; it is
	 * neither indexed nor an element summary.
	 */
	public final FieldNode root = new FieldNode(null, "", false, false);
	private final AnalysisSource source;
	/**
	 * Drawn at random for each request, so two requests on the same collection still get different
	 * ids.
	 */
	private final UUID analysisId = UUID.randomUUID();
	private final Criteria criteria = new Criteria();
	private long limit;
	private DocumentSelection selection;
	private boolean summaryMode;
	private Date startTime;
	private Date endTime;
	private Document query;
	private Document sortCriteria;
	/**
	 * The collection size set from outside, as opposed to documentCount, which is how many
	 * documents were actually analyzed.
	 */
	private long total;
	private long documentCount;
	private boolean aborted;
	private boolean failed;

	public AnalysisRequest(AnalysisSource source) {
		this.source = source;
	}

	public AnalysisSource getSource() {
		return source;
	}

	public String getDatabaseName() {
		return source.getDatabaseName();
	}

	public String getCollectionName() {
		return source.getCollectionName();
	}

	public UUID getAnalysisId() {
		return analysisId;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public DocumentSelection getSelection() {
		return selection;
	}

	public void setSelection(DocumentSelection selection) {
		this.selection = selection;
	}

	public boolean isSummaryMode() {
		return summaryMode;
	}

	public void setSummaryMode(boolean summaryMode) {
		this.summaryMode = summaryMode;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Object getQuery() {
		return query;
	}

	public void setQuery(Document query) {
		this.query = query;
	}

	public Document getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(Document sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	/**
	 * The number of documents in the collection.
	 */
	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Takes the number of documents analyzed from the root.
	 */
	public void finishRun() {
		// Reads the root's count, which setType raises once per document; called mid-run it gives
		// the count so far, and later documents are not reflected until it is called again.
		documentCount = root.getCount();
	}

	/**
	 * The number of documents analyzed, set when the run ends.
	 */
	public long getDocumentCount() {
		return documentCount;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
