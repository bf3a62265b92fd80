package t3.history.model;

import t3.common.history.CollectionHistorySupport;

/**
 * What the collection history records for one write: value changes, filters, fields, the read-only flag, and
 * whether the record is persisted.
 */
public class OperationOptions extends CollectionHistorySupport {

	private boolean valueChangeHistory;
	private boolean persistHistory;
	private boolean filterHistory;
	private boolean fieldHistory;
	private boolean readOnlyFlag;
	/**
	 * Null until a dialog answers; from then on the answer overrides the settings for this object.
	 */
	private Boolean recordChoice;

	public OperationOptions() {
		// Every flag starts off, so shouldRecord is false until the setters are called.
		super(false, false, false, false, false);
	}

	public boolean isValueChangeHistory() {
		return valueChangeHistory;
	}

	public void setValueChangeHistory(boolean valueChangeHistory) {
		this.valueChangeHistory = valueChangeHistory;
	}

	public boolean isPersistHistory() {
		return persistHistory;
	}

	public void setPersistHistory(boolean persistHistory) {
		this.persistHistory = persistHistory;
	}

	public boolean isFilterHistory() {
		return filterHistory;
	}

	public void setFilterHistory(boolean filterHistory) {
		this.filterHistory = filterHistory;
	}

	public boolean isFieldHistory() {
		return fieldHistory;
	}

	public void setFieldHistory(boolean fieldHistory) {
		this.fieldHistory = fieldHistory;
	}

	public boolean isReadOnlyFlag() {
		return readOnlyFlag;
	}

	public void setReadOnlyFlag(boolean readOnlyFlag) {
		this.readOnlyFlag = readOnlyFlag;
	}

	/**
	 * The inherited getters read this class's fields: supported is the read-only flag, enabled is
	 * value-change history, tracked is persistHistory.
	 */
	@Override
	public boolean isHistorySupported() {
		return readOnlyFlag;
	}

	@Override
	public boolean isHistoryEnabled() {
		return valueChangeHistory;
	}

	@Override
	public boolean isCollectionTracked() {
		return persistHistory;
	}

	@Override
	public boolean isRecordUpdates() {
		return fieldHistory;
	}

	@Override
	public boolean isRecordDeletes() {
		return filterHistory;
	}

	/**
	 * The user's choice in a dialog, else what the settings record by default.
	 */
	@Override
	public boolean isRecordOperation() {
		// With no choice made, records when updates or deletes are recorded; field history off and
		// filter history on gives true.
		return recordChoice != null ? recordChoice : fieldHistory || filterHistory;
	}

	@Override
	public void setRecordOperation(boolean recordOperation) {
		recordChoice = recordOperation;
	}

	/**
	 * Whether the write these options go with is recorded in the collection history.
	 */
	public boolean shouldRecord() {
		// A choice of true still records nothing while history is disabled or the collection is
		// untracked.
		return valueChangeHistory && persistHistory && isRecordOperation();
	}
}
