package t3.common.history;

/**
 * What the collection history offers to one update or delete: whether history is supported and switched on,
 * whether the collection is tracked, whether updates and deletes are recorded by default, and the user's choice to
 * record this operation.
 */
public class CollectionHistorySupport {

	private final boolean historySupported;
	private final boolean historyEnabled;
	private final boolean collectionTracked;
	private final boolean recordUpdates;
	private final boolean recordDeletes;
	/**
	 * The only mutable field. It stays false until the user's choice is set for this one
	 * operation.
	 */
	private boolean recordOperation;

	/**
	 * The defaults for recording updates and deletes come in fixed; only the per-operation choice
	 * can change later.
	 */
	public CollectionHistorySupport(boolean historySupported, boolean historyEnabled, boolean collectionTracked,
			boolean recordUpdates, boolean recordDeletes) {
		this.historySupported = historySupported;
		this.historyEnabled = historyEnabled;
		this.collectionTracked = collectionTracked;
		this.recordUpdates = recordUpdates;
		this.recordDeletes = recordDeletes;
	}

	public boolean isHistorySupported() {
		return historySupported;
	}

	public boolean isHistoryEnabled() {
		return historyEnabled;
	}

	public boolean isCollectionTracked() {
		return collectionTracked;
	}

	public boolean isRecordUpdates() {
		return recordUpdates;
	}

	public boolean isRecordDeletes() {
		return recordDeletes;
	}

	public boolean isRecordOperation() {
		return recordOperation;
	}

	public void setRecordOperation(boolean recordOperation) {
		this.recordOperation = recordOperation;
	}
}
