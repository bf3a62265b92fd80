/*
 * Builds a search bar above a stack area holding the tree, table and JSON panels, and keeps
 * `viewType` in step with the stack's top control. Switching views re-lays out the stack. Only a
 * real change runs the view-type listeners and, unless notifying is off, tells the owning view. A
 * new page goes to all three panels as the same `DocumentList`; edits refresh the tree, rebuild
 * the table and hand the JSON panel the list again. Selection and capability queries branch on the
 * current view type. The inner `FieldSearch` shares `matches` and `matchIndex` with the container
 * to highlight leaf fields and step through them.
 */
package utils.docsview;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.Formatter;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentList;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.ColumnState;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.SearchBar;
import t3.utils.gui.Searchable;
import utils.docsview.SelectionState.Capability;

/**
 * Holds the tree, table and JSON views of a results view in a stack, shows one at a time, feeds them the current
 * page and answers for the visible one: its selection, what the selection allows, and which field to act on.
 */
public class ResultsViewContainer extends Composite {

	/**
	 * The owning results view, called back on a view-type change and handed to each
	 * `SelectionState`.
	 */
	private final ResultsView view;
	private final StackLayout stack = new StackLayout();
	private final Composite stackArea;
	private final SearchBar searchBar;
	/**
	 * Leaf fields highlighted by the last search, in depth-first document order; `matchIndex`
	 * indexes them and is reset to 0 after each search, then wrapped modulo the size, so it stays
	 * in range while the list is non-empty.
	 */
	private final List<DocumentField> matches = new ArrayList<>();
	private int matchIndex;
	private boolean searchActive;
	private final DocumentTreePanel treeView;
	private final TableViewPanel tableView;
	private final JsonResultsPanel jsonView;
	/**
	 * Run after each actual view-type change, before the owning view is told.
	 */
	private final List<Runnable> viewTypeListeners = new ArrayList<>();
	private DocumentList documents = DocumentList.create();
	private ViewType viewType = ViewType.TREE;
	/**
	 * When false, `show` still switches panels and runs the listeners but skips
	 * `view.onSelectionChanged()`.
	 */
	private boolean notifying = true;
	/**
	 * Connection and database name are only stored and returned here.
	 */
	private ServerConnection connection;
	private String databaseName;

	public ResultsViewContainer(Composite parent, ResultsView view, Formatter formatter) {
		super(parent, SWT.NONE);
		this.view = view;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Added before the stack area, so in the one-column grid the bar sits above the panels;
		// `FieldSearch` is an inner class and works on this container's match state.
		searchBar = new SearchBar(this, SWT.NONE, new FieldSearch(), true, true, true, false);
		stackArea = new Composite(this, SWT.NONE);
		stackArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackArea.setLayout(stack);
		treeView = new DocumentTreePanel(stackArea, formatter);
		tableView = new TableViewPanel(stackArea, formatter);
		jsonView = new JsonResultsPanel(stackArea);
		// Must agree with the initial `viewType` of TREE.
		stack.topControl = treeView;
		searchBar.setShown(false, false);
	}

	public DocumentTreePanel getTreeView() {
		return treeView;
	}

	public TableViewPanel getTableView() {
		return tableView;
	}

	public JsonResultsPanel getJsonView() {
		return jsonView;
	}

	public DocumentTreePanel getTreeViewState() {
		return treeView;
	}

	public TableViewPanel getTableViewState() {
		return tableView;
	}

	public SearchBar getSearchBar() {
		return searchBar;
	}

	public void addViewTypeListener(Runnable listener) {
		viewTypeListeners.add(listener);
	}

	public void setNotifying(boolean notifying) {
		this.notifying = notifying;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public boolean isTreeView() {
		return viewType == ViewType.TREE;
	}

	public boolean isTableView() {
		return viewType == ViewType.TABLE;
	}

	public boolean isJsonView() {
		return viewType == ViewType.JSON;
	}

	public boolean isViewAvailable() {
		return !isDisposed();
	}

	public void switchToTree() {
		show(ViewType.TREE, treeView);
	}

	public void switchToTable() {
		show(ViewType.TABLE, tableView);
	}

	public void switchToJson() {
		show(ViewType.JSON, jsonView);
	}

	private void show(ViewType type, Composite panel) {
		// Computed before `viewType` is overwritten; selecting the view already shown re-lays out
		// the stack but notifies no one.
		boolean changed = viewType != type;
		viewType = type;
		stack.topControl = panel;
		// A StackLayout only shows a new `topControl` after a layout pass.
		stackArea.layout(true, true);
		if (changed) {
			viewTypeListeners.forEach(Runnable::run);
		}
		if (changed && notifying) {
			view.onSelectionChanged();
		}
	}

	/**
	 * All three panels get the same instance, so `replaceDocument` changing its contents reaches
	 * each of them.
	 */
	public void setDocuments(DocumentList documents) {
		this.documents = documents;
		treeView.setDocuments(documents);
		tableView.setDocuments(documents);
		jsonView.setDocuments(documents);
	}

	public DocumentList getDocuments() {
		return documents;
	}

	public void expandDocuments() {
		// The table panel's expand-on-load setting governs this; level 2 opens each document node
		// to show its top-level fields.
		if (tableView.isExpandOnLoad()) {
			treeView.getViewer().expandToLevel(2);
		}
	}

	public void setControlsEnabled(boolean enabled) {
		treeView.getViewer().getControl().setEnabled(enabled);
		// The table control may not exist yet, hence the Optional.
		tableView.getTable().ifPresent(table -> table.getViewer().getControl().setEnabled(enabled));
	}

	/**
	 * The JSON view has no field selection, so its answer is a new empty list.
	 */
	public List<DocumentField> getSelectedFields() {
		if (isTableView()) {
			return tableView.getSelectedRows();
		}
		if (isTreeView()) {
			return treeView.getSelectedFields();
		}
		return new ArrayList<>();
	}

	/**
	 * The one selected field: a tree node, or in the table the selected cell.
	 */
	public DocumentField getSelectedField() {
		// In the table the panel answers directly; in the tree only a selection of exactly one
		// field gives a result, zero or several give null.
		if (isTableView()) {
			return tableView.getSelectedField();
		}
		List<DocumentField> fields = getSelectedFields();
		return fields.size() == 1 ? fields.get(0) : null;
	}

	/**
	 * The field an action on the selection applies to: the selected node, or the selected table row.
	 */
	public DocumentField getContextField() {
		if (isTableView()) {
			DocumentField cell = tableView.getSelectedField();
			// With no cell selected this falls back to the table's own context field.
			return cell != null ? cell : tableView.getContextField();
		}
		return getSelectedField();
	}

	public Document2 getSelectedDocument() {
		DocumentField field = getContextField();
		return field == null ? null : field.getDocument();
	}

	/**
	 * The documents the selected items belong to, each once.
	 */
	public List<Document2> getSelectedDocuments() {
		List<Document2> selected = new ArrayList<>();
		for (DocumentField field : getSelectedFields()) {
			Document2 document = field.getDocument();
			// Linear `contains` keeps each document once in first-seen order: fields from A, A, B
			// give [A, B]; fields with no document are skipped.
			if (document != null && !selected.contains(document)) {
				selected.add(document);
			}
		}
		return selected;
	}

	public int getSelectionCount() {
		return getSelectedFields().size();
	}

	public SelectionState getSelectionState() {
		// Granted for every selection, including an empty one and the JSON view.
		Set<Capability> can = EnumSet.of(Capability.CAN_INSERT_DOCUMENT, Capability.CAN_PASTE, Capability.CAN_REFRESH_VIEW,
				Capability.CAN_SHOW_BULK_DIALOGS);
		EmbeddedFieldsAction embedded = null;
		List<DocumentField> selected = getSelectedFields();
		// False for an empty selection, so an empty selection adds nothing to the base set.
		boolean allDocuments = !selected.isEmpty() && selected.stream().allMatch(field -> field instanceof Document2);
		// Three documents selected in the table give MULTIPLE_SELECTION, MULTIPLE_ITEMS_SELECTED,
		// MULTIPLE_DOCUMENTS_SELECTED, CAN_DELETE_DOCUMENT and MULTIPLE_TABLE_DOCUMENTS_SELECTED.
		if (selected.size() > 1) {
			can.add(Capability.MULTIPLE_SELECTION);
			can.add(Capability.MULTIPLE_ITEMS_SELECTED);
			if (allDocuments) {
				can.add(Capability.MULTIPLE_DOCUMENTS_SELECTED);
				can.add(Capability.CAN_DELETE_DOCUMENT);
				if (isTableView()) {
					can.add(Capability.MULTIPLE_TABLE_DOCUMENTS_SELECTED);
				}
			}
		}
		if (isTableView()) {
			if (selected.size() == 1 && allDocuments) {
				can.add(Capability.SINGLE_TABLE_DOCUMENT_SELECTED);
			}
			Optional<ColumnState> column = tableView.getSelectedColumn();
			DocumentField cell = tableView.getSelectedField();
			// A whole row with no cell gets the document capabilities; a selected cell gets the
			// field capabilities below instead.
			if (selected.size() == 1 && cell == null && allDocuments) {
				addDocumentCapabilities(can);
			}
			if (column.isPresent()) {
				can.add(Capability.CAN_ADD_COLUMN);
				FieldType type = column.get().getFieldType();
				// Object, document and array columns can be stepped into, but only object and
				// document columns offer showing embedded fields; a dotted name such as
				// "address.city" of type string offers hiding them.
				if (type == FieldType.OBJECT || type == FieldType.DOCUMENT || type == FieldType.ARRAY) {
					can.add(Capability.CAN_STEP_INTO_COLUMN);
				}
				if (type == FieldType.OBJECT || type == FieldType.DOCUMENT) {
					embedded = EmbeddedFieldsAction.COLLECTION_SHOW_EMBEDDED_FIELDS;
				} else if (column.get().getName().contains(".")) {
					embedded = EmbeddedFieldsAction.COLLECTION_HIDE_EMBEDDED_FIELDS;
				}
			}
			if (cell != null) {
				addFieldCapabilities(can, cell);
				if (cell.isContainer()) {
					can.add(Capability.CAN_STEP_INTO_CELL);
				}
			}
			if (tableView.canStepOut()) {
				can.add(Capability.CAN_STEP_OUT);
			}
		} else if (isTreeView() && selected.size() == 1) {
			DocumentField field = selected.get(0);
			if (field instanceof Document2) {
				addDocumentCapabilities(can);
				// A document node always accepts a new field; a plain field does so only when it
				// is a container.
				can.add(Capability.CAN_ADD_FIELD);
			} else {
				addFieldCapabilities(can, field);
			}
			if (field.isContainer()) {
				can.add(Capability.CAN_EXPAND);
				can.add(Capability.CAN_COLLAPSE);
				can.add(Capability.CAN_EXPAND_RECURSIVELY);
			}
		}
		return new SelectionState(view, can, embedded);
	}

	/**
	 * Both helpers add to the caller's set; the EnumSet absorbs entries they share, such as
	 * CAN_VIEW_DOCUMENT.
	 */
	private static void addDocumentCapabilities(Set<Capability> can) {
		can.add(Capability.SINGLE_DOCUMENT_SELECTED);
		can.add(Capability.CAN_VIEW_DOCUMENT);
		can.add(Capability.CAN_EDIT_DOCUMENT);
		can.add(Capability.CAN_DELETE_DOCUMENT);
		can.add(Capability.CAN_REFRESH_DOCUMENT);
	}

	private static void addFieldCapabilities(Set<Capability> can, DocumentField field) {
		can.add(Capability.SINGLE_FIELD_SELECTED);
		can.add(Capability.CAN_VIEW_DOCUMENT);
		can.add(Capability.CAN_EDIT_DOCUMENT);
		can.add(Capability.CAN_REFRESH_DOCUMENT);
		// A field whose parent is an array gets element capabilities instead of edit, rename and
		// remove field.
		if (field.getParent() instanceof ArrayNode) {
			can.add(Capability.ARRAY_ELEMENT_SELECTED);
			can.add(Capability.CAN_EDIT_ELEMENT_VALUE);
			can.add(Capability.CAN_REMOVE_ELEMENT);
		} else {
			can.add(Capability.CAN_EDIT_VALUE);
			can.add(Capability.CAN_RENAME_FIELD);
			can.add(Capability.CAN_REMOVE_FIELD);
		}
		if (field.isContainer()) {
			can.add(Capability.CAN_ADD_FIELD);
		}
		if (field.getType() == FieldType.BINARY) {
			can.add(Capability.BINARY_FIELD);
		}
		if (field.getType() == FieldType.DBREF) {
			can.add(Capability.REFERENCE);
		}
	}

	/**
	 * Acts on the tree only; `reveal` expands down to the field, and `setSelection` with true
	 * scrolls it into view.
	 */
	public void reveal(DocumentField field) {
		if (field != null) {
			treeView.getViewer().reveal(field);
			treeView.getViewer().setSelection(new StructuredSelection(field), true);
		}
	}

	public void reveal(Document2 document) {
		// The cast picks the `DocumentField` overload; without it this method would call itself.
		reveal((DocumentField) document);
	}

	public void selectField(DocumentField field) {
		if (field != null) {
			treeView.getViewer().setSelection(new StructuredSelection(field), true);
		}
	}

	public void refreshField(DocumentField field) {
		treeView.getViewer().refresh(field, true);
		refreshOtherViews();
	}

	public void refreshDocument(Document2 document) {
		treeView.getViewer().refresh(document, true);
		refreshOtherViews();
	}

	public void replaceDocument(Document2 oldDocument, Document2 newDocument) {
		// The copy is changed and set back through `setDocuments`; `indexOf` replaces only the
		// first equal entry, and when none matches the list is left alone but the views are still
		// refreshed.
		List<Document2> list = new ArrayList<>(documents.getDocuments());
		int index = list.indexOf(oldDocument);
		if (index >= 0) {
			list.set(index, newDocument);
			documents.setDocuments(list);
		}
		treeView.getViewer().refresh();
		refreshOtherViews();
	}

	public void fireChange(DocumentField field, ChangeEvent event) {
		// The whole tree is refreshed, not just the given field's subtree.
		treeView.getViewer().refresh();
		refreshOtherViews();
	}

	private void refreshOtherViews() {
		// The table is rebuilt only if it has been created; the JSON panel renders from the list,
		// so it is given the list again.
		tableView.getTable().ifPresent(table -> table.rebuild());
		jsonView.setDocuments(documents);
	}

	public void updateConnection(ServerConnection connection, String databaseName) {
		this.connection = connection;
		this.databaseName = databaseName;
	}

	/**
	 * Replaces the connection but keeps the stored database name.
	 */
	public void updateAcceptedConnection(ServerConnection connection) {
		this.connection = connection;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Finds the fields of the page whose value text contains the search text (or matches it as a regular
	 * expression), highlights them and steps through them in the tree, or through their rows in the table.
	 */
	private final class FieldSearch implements Searchable {

		private boolean matchCase;
		private boolean regex;

		@Override
		public int search(String filter, boolean regex, boolean matchCase) {
			// Old highlights and matches go first, so counts and navigation reflect this search
			// alone.
			clearHighlights();
			// A null or empty filter ends the search: views are refreshed with no highlights and 0
			// is returned.
			searchActive = filter != null && !filter.isEmpty();
			if (searchActive) {
				try {
					for (Document2 document : documents.getDocuments()) {
						collect(document, filter, regex, matchCase);
					}
				} catch (PatternSyntaxException e) {
					// an unfinished regular expression matches nothing
				}
			}
			// The refresh redraws the new highlights; the first match is then shown.
			refreshViews();
			matchIndex = 0;
			showMatch();
			// The match count goes back to the search bar.
			return matches.size();
		}

		private void collect(DocumentField field, String filter, boolean regex, boolean matchCase) {
			// Depth-first: each child is tested before its own children, so matches follow
			// document order with a parent before its descendants. Containers are never added, but
			// their children are still searched.
			for (DocumentField child : field.getChildren()) {
				List<?> found = regex ? child.findRegexMatches(filter, matchCase) : child.findTextMatches(filter, matchCase);
				if (!child.isContainer() && !found.isEmpty()) {
					// Plain text is quoted so the highlight treats it literally: "a.b" becomes
					// \Qa.b\E.
					child.setHighlight(regex ? filter : Pattern.quote(filter), false, matchCase);
					matches.add(child);
				}
				collect(child, filter, regex, matchCase);
			}
		}

		@Override
		public void setSearchOptions(boolean matchCase, boolean matchRegex) {
			// These feed only `getSearchHint`; `search` takes its options as arguments.
			this.matchCase = matchCase;
			this.regex = matchRegex;
		}

		@Override
		public boolean allowsSelection(int selSize) {
			return true;
		}

		@Override
		public void closeSearch() {
			searchActive = false;
			clearHighlights();
			refreshViews();
		}

		@Override
		public void clearSelection() {
			// Clears the tree's selection only.
			treeView.getViewer().setSelection(StructuredSelection.EMPTY);
		}

		@Override
		public boolean supportsNavigation() {
			return true;
		}

		@Override
		public void selectNextMatch() {
			if (!matches.isEmpty()) {
				// Wraps forward: with 3 matches, index 2 goes to 0.
				matchIndex = (matchIndex + 1) % matches.size();
				showMatch();
			}
		}

		@Override
		public void selectPreviousMatch() {
			if (!matches.isEmpty()) {
				// Adding the size first keeps the operand non-negative, since Java's % can return
				// a negative value: index 0 of 3 goes to (0+3-1)%3 = 2.
				matchIndex = (matchIndex + matches.size() - 1) % matches.size();
				showMatch();
			}
		}

		@Override
		public boolean isSearchActive() {
			return searchActive;
		}

		@Override
		public String getSearchHint() {
			// Regex with match case gives "Find value (regex) (match case)".
			return "Find value" + (regex ? " (regex)" : "") + (matchCase ? " (match case)" : "");
		}

		@Override
		public void fillSearchMenu(Menu searchMenu) {
		}

		@Override
		public void onSearchChanged(boolean collapse) {
		}

		@Override
		public boolean isSearchVisible() {
			return searchBar.isShown();
		}

		@Override
		public boolean isViewDisposed() {
			return isDisposed();
		}
	}

	/**
	 * The matches found by the last search of the page.
	 */
	public List<DocumentField> getSearchMatches() {
		// Returns the live list, which the next search or close empties and refills.
		return matches;
	}

	private void clearHighlights() {
		// Highlights are removed before the list is cleared, since afterwards the fields are out
		// of reach.
		matches.forEach(field -> field.setHighlight(null, false, false));
		matches.clear();
	}

	private void showMatch() {
		if (matches.isEmpty()) {
			return;
		}
		DocumentField match = matches.get(matchIndex);
		// The table selects the match's whole document row; the tree and JSON views both go
		// through `reveal`, which selects in the tree.
		if (isTableView()) {
			tableView.getTable().ifPresent(table -> table.getViewer().setSelection(new StructuredSelection(match.getDocument()), true));
		} else {
			reveal(match);
		}
	}

	private void refreshViews() {
		// A label refresh is what makes highlight changes appear.
		treeView.getViewer().refresh(true);
		tableView.getTable().ifPresent(table -> table.getViewer().refresh(true));
	}
}
