/*
 * A wizard page where the user picks a database, a collection and an optional JSON filter of the
 * selection's connection. Each widget listener writes its value straight into the FieldSelection
 * and then revalidates through update. fillCollections reloads the collection list whenever the
 * database changes. The page is complete once a collection is chosen and the query is blank or
 * parses as a JSON document.
 */
package t3.eldanex.gui.source.pages;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.source.FieldSelection;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Picks a collection of the selection's connection and a query (a JSON filter) for its documents, and writes both
 * into the {@link FieldSelection}.
 */
public class CollectionQueryPage extends BaseWizardPage {

	/**
	 * The page's only output; every listener writes its value here.
	 */
	protected final FieldSelection selection;

	private Combo databaseCombo;

	private List collectionList;

	private Text queryText;

	/**
	 * The flags are the callers' page options; this page always lists the databases and collections of the
	 * selection's connection and offers a query.
	 */
	public CollectionQueryPage(FieldSelection selection, boolean showCollections, boolean loggedOn, boolean insertActions) {
		super("collectionQueryPage");
		setTitle("Select collection");
		setDescription("Choose a collection and optionally a query for its documents");
		this.selection = selection;
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(composite, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(composite, SWT.READ_ONLY);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText("Collection:");
		collectionList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		collectionList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(composite, SWT.NONE).setText("Query:");
		queryText = new Text(composite, SWT.BORDER);
		queryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A null query is shown as an empty field.
		queryText.setText(selection.getQuery() == null ? "" : selection.getQuery());

		// Without a connection, both the database combo and the collection list stay empty.
		if (selection.getConnection() != null) {
			for (String name : selection.getConnection().getDatabaseNames()) {
				databaseCombo.add(name);
			}
		}
		// indexOf returns -1 for a missing name, and Math.max turns that into 0, so the first
		// database is picked. For example, with [admin, sales], "sales" selects 1 and an unknown
		// name selects admin.
		databaseCombo.select(Math.max(0, databaseCombo.indexOf(String.valueOf(selection.getDatabaseName()))));
		// A new database clears the collection, because the old name may not exist there.
		databaseCombo.addListener(SWT.Selection, e -> {
			selection.setDatabaseName(databaseCombo.getText());
			selection.setCollectionName(null);
			fillCollections();
			update();
		});
		collectionList.addListener(SWT.Selection, e -> {
			// The list is single-select, so the first selected item is the only one.
			selection.setCollectionName(collectionList.getSelectionCount() == 0 ? null : collectionList.getSelection()[0]);
			update();
		});
		// Modify fires on every keystroke, so the query error updates as the user types.
		queryText.addListener(SWT.Modify, e -> {
			selection.setQuery(queryText.getText());
			update();
		});
		// This writes the combo's text back, so the selection matches what is shown even when the
		// fallback to index 0 picked the database.
		selection.setDatabaseName(databaseCombo.getText());
		fillCollections();
	}

	/**
	 * Reloads the collections of the combo's current database. A remembered collection is selected
	 * again only if the new list still contains it.
	 */
	private void fillCollections() {
		collectionList.removeAll();
		if (selection.getConnection() != null && !databaseCombo.getText().isEmpty()) {
			for (String name : selection.getConnection().getCollectionNames(databaseCombo.getText(), true)) {
				collectionList.add(name);
			}
		}
		if (selection.getCollectionName() != null && collectionList.indexOf(selection.getCollectionName()) >= 0) {
			collectionList.select(collectionList.indexOf(selection.getCollectionName()));
		}
	}

	/**
	 * The container is null until the page belongs to a wizard dialog, so the button refresh is
	 * skipped then.
	 */
	private void update() {
		setErrorMessage(queryError());
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
	}

	/**
	 * The reason the query cannot be used, or null.
	 */
	private String queryError() {
		final String query = selection.getQuery();
		// A blank query means no filter and is accepted.
		if (query == null || query.isBlank()) {
			return null;
		}
		try {
			// The parsed document is thrown away; parsing serves only as a check. For example,
			// "{age: {$gt: 30}}" passes, while "{age:" fails and its parser message is shown.
			Document.parse(query);
			return null;
		} catch (JsonParseException | IllegalArgumentException | BsonInvalidOperationException e) {
			return "The query is not a valid JSON document: " + e.getMessage();
		}
	}

	@Override
	public boolean isPageComplete() {
		// The query is checked again here instead of reusing the last error shown.
		return selection.getCollectionName() != null && queryError() == null;
	}
}
