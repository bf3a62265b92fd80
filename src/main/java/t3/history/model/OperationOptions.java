package t3.history.model;

/**
 * What the collection history records for one write: value changes, filters, fields, the read-only flag, and
 * whether the record is persisted.
 */
public class OperationOptions {

	private boolean valueChangeHistory;
	private boolean persistHistory;
	private boolean filterHistory;
	private boolean fieldHistory;
	private boolean readOnlyFlag;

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
}
