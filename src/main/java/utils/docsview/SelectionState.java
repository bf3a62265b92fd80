/*
 * Holds a set of capability flags and an optional embedded-fields action, and answers each can and
 * is query by checking whether the matching enum constant is in that set. Nothing is computed
 * here: whoever builds the state decides the flags, and this class never changes the set or the
 * action after construction. The two narrower constructors give the empty state, in which every
 * query returns false and no action is present. The three-argument constructor takes the flags and
 * action as given.
 */
package utils.docsview;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * What the current selection of a results view allows, as the context menu and toolbar ask it. The state made from
 * the view alone allows nothing; the view container makes the state of its selection.
 */
public class SelectionState {

	/**
	 * One thing the selection is or allows.
	 */
	public enum Capability {
		/**
		 * Constants starting with CAN_ back the can queries and the rest back the is queries; each
		 * constant has exactly one query method below.
		 */
		CAN_ADD_COLUMN,
		CAN_ADD_FIELD,
		CAN_COLLAPSE,
		CAN_DELETE_DOCUMENT,
		CAN_EDIT_DOCUMENT,
		CAN_EDIT_ELEMENT_VALUE,
		CAN_EDIT_VALUE,
		CAN_EXPAND,
		CAN_EXPAND_RECURSIVELY,
		CAN_INSERT_DOCUMENT,
		CAN_PASTE,
		CAN_REFRESH_DOCUMENT,
		CAN_REFRESH_VIEW,
		CAN_REMOVE_ELEMENT,
		CAN_REMOVE_FIELD,
		CAN_RENAME_FIELD,
		CAN_SHOW_BULK_DIALOGS,
		CAN_SHOW_QUERY_BUILDER,
		CAN_STEP_INTO_CELL,
		CAN_STEP_INTO_COLUMN,
		CAN_STEP_OUT,
		CAN_VIEW_DOCUMENT,
		ARRAY_ELEMENT_SELECTED,
		BINARY_FIELD,
		MULTIPLE_DOCUMENTS_SELECTED,
		MULTIPLE_ITEMS_SELECTED,
		MULTIPLE_SELECTION,
		MULTIPLE_TABLE_DOCUMENTS_SELECTED,
		REFERENCE,
		SINGLE_DOCUMENT_SELECTED,
		SINGLE_FIELD_SELECTED,
		SINGLE_TABLE_DOCUMENT_SELECTED
	}

	/**
	 * Never null from the two narrower constructors. From the three-argument one it is whatever
	 * the caller passed, held without copying, so later changes to that set change the answers. A
	 * null set makes every query throw NullPointerException.
	 */
	private final Set<Capability> capabilities;
	/**
	 * May be null; getEmbeddedFieldsAction wraps it, so callers see an empty Optional instead.
	 */
	private final EmbeddedFieldsAction embeddedFieldsAction;

	public SelectionState(ResultsView view) {
		// The view is not kept: an empty EnumSet and no action make every query false.
		this(view, EnumSet.noneOf(Capability.class), null);
	}

	/**
	 * The state when there is no view (the Document menu with no results view open): it allows nothing.
	 */
	public SelectionState(boolean noView) {
		// The flag is not read; the null view leads through the constructor above to the same
		// empty state.
		this(null);
	}

	/**
	 * The view argument is neither stored nor read, so only the set and the action shape the
	 * answers.
	 */
	public SelectionState(ResultsView view, Set<Capability> capabilities, EmbeddedFieldsAction embeddedFieldsAction) {
		this.capabilities = capabilities;
		this.embeddedFieldsAction = embeddedFieldsAction;
	}

	public Optional<EmbeddedFieldsAction> getEmbeddedFieldsAction() {
		return Optional.ofNullable(embeddedFieldsAction);
	}

	public boolean canAddColumn() {
		// Each query below is one membership check on the set. Adding a capability means adding a
		// constant and one method of this shape.
		return capabilities.contains(Capability.CAN_ADD_COLUMN);
	}

	public boolean canAddField() {
		return capabilities.contains(Capability.CAN_ADD_FIELD);
	}

	public boolean canCollapse() {
		return capabilities.contains(Capability.CAN_COLLAPSE);
	}

	public boolean canDeleteDocument() {
		return capabilities.contains(Capability.CAN_DELETE_DOCUMENT);
	}

	public boolean canEditDocument() {
		return capabilities.contains(Capability.CAN_EDIT_DOCUMENT);
	}

	public boolean canEditElementValue() {
		return capabilities.contains(Capability.CAN_EDIT_ELEMENT_VALUE);
	}

	public boolean canEditValue() {
		return capabilities.contains(Capability.CAN_EDIT_VALUE);
	}

	public boolean canExpand() {
		return capabilities.contains(Capability.CAN_EXPAND);
	}

	public boolean canExpandRecursively() {
		return capabilities.contains(Capability.CAN_EXPAND_RECURSIVELY);
	}

	public boolean canInsertDocument() {
		return capabilities.contains(Capability.CAN_INSERT_DOCUMENT);
	}

	public boolean canPaste() {
		return capabilities.contains(Capability.CAN_PASTE);
	}

	public boolean canRefreshDocument() {
		return capabilities.contains(Capability.CAN_REFRESH_DOCUMENT);
	}

	public boolean canRefreshView() {
		return capabilities.contains(Capability.CAN_REFRESH_VIEW);
	}

	public boolean canRemoveElement() {
		return capabilities.contains(Capability.CAN_REMOVE_ELEMENT);
	}

	public boolean canRemoveField() {
		return capabilities.contains(Capability.CAN_REMOVE_FIELD);
	}

	public boolean canRenameField() {
		return capabilities.contains(Capability.CAN_RENAME_FIELD);
	}

	public boolean canShowBulkDialogs() {
		return capabilities.contains(Capability.CAN_SHOW_BULK_DIALOGS);
	}

	public boolean canShowQueryBuilder() {
		return capabilities.contains(Capability.CAN_SHOW_QUERY_BUILDER);
	}

	public boolean canStepIntoCell() {
		return capabilities.contains(Capability.CAN_STEP_INTO_CELL);
	}

	public boolean canStepIntoColumn() {
		return capabilities.contains(Capability.CAN_STEP_INTO_COLUMN);
	}

	public boolean canStepOut() {
		return capabilities.contains(Capability.CAN_STEP_OUT);
	}

	public boolean canViewDocument() {
		return capabilities.contains(Capability.CAN_VIEW_DOCUMENT);
	}

	public boolean isArrayElementSelected() {
		return capabilities.contains(Capability.ARRAY_ELEMENT_SELECTED);
	}

	public boolean isBinaryField() {
		return capabilities.contains(Capability.BINARY_FIELD);
	}

	public boolean isMultipleDocumentsSelected() {
		return capabilities.contains(Capability.MULTIPLE_DOCUMENTS_SELECTED);
	}

	public boolean isMultipleItemsSelected() {
		return capabilities.contains(Capability.MULTIPLE_ITEMS_SELECTED);
	}

	public boolean isMultipleSelection() {
		return capabilities.contains(Capability.MULTIPLE_SELECTION);
	}

	public boolean isMultipleTableDocumentsSelected() {
		return capabilities.contains(Capability.MULTIPLE_TABLE_DOCUMENTS_SELECTED);
	}

	public boolean isReference() {
		return capabilities.contains(Capability.REFERENCE);
	}

	public boolean isSingleDocumentSelected() {
		return capabilities.contains(Capability.SINGLE_DOCUMENT_SELECTED);
	}

	public boolean isSingleFieldSelected() {
		return capabilities.contains(Capability.SINGLE_FIELD_SELECTED);
	}

	public boolean isSingleTableDocumentSelected() {
		return capabilities.contains(Capability.SINGLE_TABLE_DOCUMENT_SELECTED);
	}
}
