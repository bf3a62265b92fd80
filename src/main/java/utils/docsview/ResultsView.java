/*
 * Lists the calls a results view answers: switching among tree, table and JSON display, copy and
 * paste, tree expansion and collapse events, field writes with their failure callbacks, result and
 * operation callbacks, and the commands its menus and toolbar trigger. Through JobObserver,
 * background jobs report to it through the same handle. Only onResultRefreshed and onResultFailed
 * have bodies, and both work by calling other members of the view. An implementation that
 * overrides stopBusy or onOperationFailed therefore also changes what those two do.
 */
package utils.docsview;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.ProfilerFailure;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.history.model.OperationOptions;
import t3.utils.settings.view.SettingsViewType;

/**
 * A view of query results: what the query, write and copy actions call back on, and the actions its menus and
 * toolbar offer.
 */
public interface ResultsView extends JobObserver {

	SettingsViewType getCurrentViewType();

	int getPageSize();

	/**
	 * The three show methods take a persist flag and return a boolean; the view type combo's
	 * listener passes true.
	 */
	boolean showTreeView(boolean persist);

	boolean showTableView(boolean persist);

	boolean showJsonView(boolean persist);

	void copySelection(CopyMode mode);

	void copyDocuments();

	void pasteDocuments();

	void revealField(DocumentField field);

	void onDocumentExpanded(Document2 document, TreeViewer viewer);

	void onObjectExpanded(DocumentArray array, TreeViewer viewer);

	void onArrayExpanded(ArrayNode arr, TreeViewer viewer);

	void onDocumentCollapsed(Document2 document, TreeViewer viewer);

	void onObjectCollapsed(DocumentArray array, TreeViewer viewer);

	void onArrayCollapsed(ArrayNode arr, TreeViewer viewer);

	void setValue(DocumentField field, FieldType type, Object value, OperationOptions options);

	void addValue(DocumentField field, List fields, int startPosition, String fieldName, FieldType type, Object value, UpdateScope scope);

	/**
	 * Takes the same arguments as addValue plus the OperationOptions of the write.
	 */
	void addValueWithOptions(DocumentField field, List fields, int startPosition, String fieldName, FieldType type, Object value,
			UpdateScope scope, OperationOptions options);

	void renameField(DocumentField field, String newKey);

	void onSelectionChanged();

	void updatePagingButtons();

	void onResult(ProfilerFailure result, boolean showEmpty);

	/**
	 * The held result was read again; the view leaves its busy state.
	 */
	default void onResultRefreshed(ProfilerFailure result) {
		// Only ends the busy state; the refreshed result is not passed on to onResult, so a view
		// that must redraw it has to override this.
		stopBusy();
	}

	/**
	 * The query failed; the view leaves its busy state and shows the error.
	 */
	default void onResultFailed(ProfilerFailure result, Throwable e) {
		// The error goes to onOperationFailed, inherited from JobObserver, under the fixed title
		// Query Failed; the result argument is not used.
		onOperationFailed("Query Failed", e);
	}

	void onFieldChanged(DocumentField field);

	void onFieldRemoved(DocumentField field);

	void fireChange(DocumentField field, ChangeEvent event);

	void refreshDocument(Document2 document);

	void asyncExecOnUiThread(Runnable runnable);

	void onOperationFinishedWithRefresh(String title, String message, boolean offerRefresh);

	void stopBusy();

	void showErrorAsync(String message, String details, Throwable error);

	/**
	 * Shows an error of an action on the view; the view's busy state ends.
	 */
	void reportError(String title, Throwable error);

	void showInfoAsync(String title, String message);

	void onSetValueFailed(DocumentField field, Object oldValue, Throwable error);

	void onRenameFailed(DocumentField field, String oldKey, Throwable error);

	void onDocumentReplaced(Document2 oldDoc, Document2 newDoc);

	void insertDocument();

	void refreshSelectedDocument();

	void deleteDocument();

	void editValue();

	void followReference();

	void showUpdateDialog(boolean addCurrentQueryAsFilter);

	void showDeleteDialog(boolean addCurrentQueryAsFilter);

	void toggleSearch(boolean dontToggle);

	void renameSelectedField();

	void addFieldToSelection();

	void addElementToColumn();

	void removeSelectedField();

	void removeSelectedItems();

	void editTableCell();

	void addTableColumn();

	void onTabActivated();

	void viewDocument();

	void editDocument();

	void editDocumentAt(int line, int column);

	boolean isBusy();

	boolean isReadOnly();
}
