/*
 * The last page of a merge, where the user picks the matching field of the merged collection.
 * updateFields reads up to SAMPLE_SIZE documents of the chosen collection and collects every
 * dotted key path in first-seen order. The list then shows those paths. The result is cached per
 * "database.collection", so calling it again for the same collection does not query again. Picking
 * a path stores it as the foreign field in the shared WizardState. The page is complete once a
 * foreign field is chosen and the merged collection is in the source's database but is not the
 * source collection.
 */
package t3.eldanex.gui.source.wizard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

import t3.eldanex.gui.source.FieldSelection;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The last page of a merge: picks the field of the merged collection that must hold the value of the current
 * source's merge field. The fields come from a sample of the merged collection.
 */
abstract class FinishBasePage extends BaseWizardPage {

	/**
	 * Fields that appear only in documents beyond this sample are never offered.
	 */
	static final int SAMPLE_SIZE = 100;

	/**
	 * Shared with the other wizard pages; the selection and the merge details are read and written
	 * here.
	 */
	final WizardState state;

	/**
	 * The sampled field paths, in the order they are shown.
	 */
	private final java.util.List<String> fields = new ArrayList<>();

	/**
	 * The database and collection the fields were read from.
	 */
	private String fieldsSource;

	private List fieldList;

	FinishBasePage(WizardState state) {
		super("finishPage");
		setTitle("Merged field");
		setDescription("Choose the field of the merged collection that matches the merge field");
		this.state = state;
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());
		fieldList = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		fieldList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fieldList.addListener(SWT.Selection, e -> {
			state.getSourceDetails().setForeignField(fieldList.getSelectionCount() == 0 ? null : fieldList.getSelection()[0]);
			getContainer().updateButtons();
		});
		fillList();
	}

	/**
	 * Reads the fields of the collection chosen on the collection page, unless they were read already.
	 */
	void updateFields() {
		final FieldSelection selection = state.getSelection();
		// For example, database "sales" with collection "orders" gives the key "sales.orders".
		final String source = selection.getDatabaseName() + "." + selection.getCollectionName();
		// The merge collection follows the selection even when the cached fields are reused.
		state.getSourceDetails().setMergeCollection(selection.getCollectionName());
		// Skips reading when the same collection was read already or nothing can be read.
		// fieldsSource stays as it was, so a later call can still read.
		if (source.equals(fieldsSource) || selection.getConnection() == null || selection.getCollectionName() == null) {
			return;
		}
		fieldsSource = source;
		// A LinkedHashSet removes paths repeated across sampled documents and keeps their
		// first-seen order.
		final Set<String> paths = new LinkedHashSet<>();
		for (Document document : selection.getConnection().getDatabase(selection.getDatabaseName())
				.getCollection(selection.getCollectionName()).find().limit(SAMPLE_SIZE)) {
			addPaths(paths, "", document);
		}
		fields.clear();
		fields.addAll(paths);
		// A foreign field picked for an earlier collection is dropped if the new sample lacks it.
		if (!fields.contains(state.getSourceDetails().getForeignField())) {
			state.getSourceDetails().setForeignField(null);
		}
		fillList();
	}

	/**
	 * Walks nested documents depth first. For example, {a: 1, b: {c: 2}} adds "a", "b" and "b.c".
	 * Only Document values are entered, so array contents add no paths.
	 */
	private static void addPaths(final Set<String> paths, final String prefix, final Document document) {
		for (String key : document.keySet()) {
			paths.add(prefix + key);
			if (document.get(key) instanceof Document) {
				addPaths(paths, prefix + key + ".", (Document) document.get(key));
			}
		}
	}

	private void fillList() {
		// updateFields can run before createContent builds the list or after it is disposed; the
		// stored fields are shown once the list exists.
		if (fieldList == null || fieldList.isDisposed()) {
			return;
		}
		fieldList.setItems(fields.toArray(new String[0]));
		if (state.getSourceDetails().getForeignField() != null) {
			fieldList.select(fields.indexOf(state.getSourceDetails().getForeignField()));
		}
		// The merge rules are rechecked each time the list is refilled.
		setErrorMessage(mergeError());
	}

	/**
	 * Why the chosen collection cannot be merged, or null.
	 */
	private String mergeError() {
		final FieldSelection selection = state.getSelection();
		// The merged collection must be in the same database as the source and must differ from
		// the source collection.
		if (!Objects.equals(selection.getDatabaseName(), state.getSourceName())) {
			return "To merge two collections, they must be in the same database.";
		}
		if (Objects.equals(selection.getCollectionName(), state.getCollectionName())) {
			return "A collection cannot be merged with itself.";
		}
		return null;
	}

	@Override
	public boolean isPageComplete() {
		return state.getSourceDetails().getForeignField() != null && mergeError() == null;
	}
}
