package t3.analysis.model;

import java.util.Optional;

import t3.schema.DocumentSelection;
import t3.schema.model.AnalysisRequest;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;

/**
 * A finished schema analysis as the explorer shows it: the analysis request with the tree it built, the server
 * it ran on and the connection the explorer queries through.
 */
public class AnalysisResult {

	/**
	 * What the result is bound to: the connection used for queries from the result, and how the analysis read
	 * the collection.
	 */
	public class State {
		private ServerConnection connection;

		/**
		 * Only the connection is kept, replacing the one set in the constructor.
		 */
		public void bindConnection(ConnectionManager connectionManager, ServerConnection connection, boolean restoring) {
			this.connection = connection;
		}

		/**
		 * The connection queries go through, empty while it is closed.
		 */
		public Optional<ServerConnection> getPendingConnection() {
			// Empty when no connection is bound or the bound one is no longer connected.
			return Optional.ofNullable(connection).filter(ServerConnection::isConnected);
		}

		public boolean isViewMode() {
			return viewMode;
		}

		public Optional<String> getQuery() {
			return Optional.ofNullable(request.getCriteria().getQueryText());
		}

		public Optional<String> getSortOrder() {
			return Optional.ofNullable(request.getCriteria().getSortText());
		}
	}

	public final CollectionNode rootNode;
	private final AnalysisRequest request;
	private final String serverName;
	private final String serverKey;
	private final boolean viewMode;
	private final long dataSize;
	private final State state = new State();

	/**
	 * @param dataSize the size in bytes of the analyzed collection's data
	 */
	public AnalysisResult(AnalysisRequest request, ServerConnection connection, boolean viewMode, long dataSize) {
		this.request = request;
		// Name and key are read once here, so they stay available after the connection closes.
		this.serverName = connection.getDisplayName();
		this.serverKey = connection.getKey();
		this.viewMode = viewMode;
		this.dataSize = dataSize;
		this.rootNode = new CollectionNode(request.root, request.getCollectionName());
		// Bound directly, so a new result queries through the analysis connection until
		// bindConnection replaces it.
		state.connection = connection;
	}

	public AnalysisRequest getRequest() {
		return request;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerKey() {
		return serverKey;
	}

	public State getState() {
		return state;
	}

	public DocumentSelection getSampleMode() {
		return request.getSelection();
	}

	public boolean hasError() {
		return request.isFailed();
	}

	public boolean isPartial() {
		return request.isAborted();
	}

	public long getDocumentCount() {
		return request.getDocumentCount();
	}

	public long getProcessedCount() {
		// Counted from the root of the tree, not taken from the request's document count.
		return request.root.getCount();
	}

	public boolean isElementsOmitted() {
		return request.isSummaryMode();
	}

	public long getDataSize() {
		return dataSize;
	}

	/**
	 * How long the analysis ran, e.g. "2.350 s".
	 */
	public String getDuration() {
		// Empty when either time is unset.
		if (request.getStartTime() == null || request.getEndTime() == null) {
			return "";
		}
		long millis = request.getEndTime().getTime() - request.getStartTime().getTime();
		// For example, 2350 ms gives "2.350 s"; the remainder is padded to three digits.
		return String.format("%d.%03d s", millis / 1000, millis % 1000);
	}
}
