/*
 * Add Index dialog. It lists the top-level field names found in up to 100 documents of the
 * collection, and lets the user append them to a JSON key document with a chosen key type. It also
 * edits the name, the unique and sparse flags and the geo options, all held in one IndexModel. The
 * keys text field is the only store of the keys: addKey and okPressed both re-parse it. okPressed
 * copies the widgets into the model and creates the index through the driver. Every widget field
 * is set in createDialogArea, so addKey and okPressed depend on it having run first.
 */
package t3.eldanex.gui.geo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.MongoException;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The Add Index dialog: picks the key fields from the collection's fields, the index name, unique and sparse, and
 * the geo options; OK creates the index.
 */
public class ExportOptionsPage extends BaseDialog {

	/**
	 * Values offered in the key type combo. Entry 0 is selected by default. addKey stores "1" and
	 * "-1" as integers and the others as strings.
	 */
	private static final String[] KEY_TYPES = { "1", "-1", "text", "hashed", "2d", "2dsphere", "geoHaystack" };

	private final ServerConnection connection;
	private final String databaseName;
	private final String collectionName;
	private final IndexModel model;
	private TableViewer fieldsViewer;
	private Combo keyTypeCombo;
	private Text nameText;
	private Text keysText;
	private Button uniqueButton;
	private Button sparseButton;

	public ExportOptionsPage(Shell parentShell, ServerConnection connection, String databaseName, String collectionName) {
		super(parentShell, true);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		// GeoOptionsPanel edits this same model, so the geo options and the fields set in
		// okPressed reach toIndexOptions together.
		this.model = new IndexModel(connection.getServerVersion());
		setDialogTitle("Add Index to " + databaseName + "." + collectionName);
	}

	/**
	 * After a successful OK, the name held here is the one the server returned, even when the name
	 * field was left blank.
	 */
	public IndexModel getModel() {
		return model;
	}

	/**
	 * The top-level fields of the first documents of the collection.
	 */
	private List<DocumentField> sampleFields() {
		// A LinkedHashSet keeps the order in which names are first seen and drops repeats. For
		// example, documents {_id, a} and {_id, b} give _id, a, b.
		Set<String> names = new LinkedHashSet<>();
		// Only keySet of each document is read, so fields nested in embedded documents are not
		// listed.
		for (Document document : connection.getDatabase(databaseName).getCollection(collectionName).find().limit(100)) {
			names.addAll(document.keySet());
		}
		List<DocumentField> fields = new ArrayList<>();
		// UNKNOWN is used because no type is inferred here; only the name is read back, in addKey.
		names.forEach(name -> fields.add(new DocumentField(name, FieldType.UNKNOWN)));
		return fields;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: a label on the left and its control on the right.
		area.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 8).create());

		new Label(area, SWT.NONE).setText("Index name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setMessage("(generated from the keys)");
		nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label fieldsLabel = new Label(area, SWT.NONE);
		fieldsLabel.setText("Fields:");
		fieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		fieldsViewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		fieldsViewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, 120).create());
		TableViewerColumn column = new TableViewerColumn(fieldsViewer, SWT.NONE);
		column.getColumn().setWidth(300);
		column.setLabelProvider(new DocumentNameLabelProvider(this));
		fieldsViewer.setContentProvider(ArrayContentProvider.getInstance());
		// A MongoException while sampling leaves the list empty. The dialog still opens and keys
		// can be typed by hand.
		try {
			fieldsViewer.setInput(sampleFields());
		} catch (MongoException e) {
			fieldsViewer.setInput(List.of());
		}
		// A double-click does the same as the Add field button.
		fieldsViewer.addDoubleClickListener(e -> addKey());

		new Label(area, SWT.NONE).setText("Key type:");
		Composite keyRow = new Composite(area, SWT.NONE);
		keyRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		keyRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		keyTypeCombo = new Combo(keyRow, SWT.READ_ONLY);
		keyTypeCombo.setItems(KEY_TYPES);
		// Selecting entry 0 means addKey always finds a key type, "1" unless the user changes it.
		keyTypeCombo.select(0);
		Button addKeyButton = new Button(keyRow, SWT.PUSH);
		addKeyButton.setText("Add field");
		addKeyButton.addListener(SWT.Selection, e -> addKey());

		Label keysLabel = new Label(area, SWT.NONE);
		keysLabel.setText("Keys:");
		keysLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		keysText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The text starts as an empty document, which okPressed refuses until a key is added.
		keysText.setText("{}");
		keysText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(-1, 50).create());

		// This empty label fills the left column, so the checkboxes line up under the controls.
		new Label(area, SWT.NONE);
		Composite checks = new Composite(area, SWT.NONE);
		checks.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(15, 0).create());
		uniqueButton = new Button(checks, SWT.CHECK);
		uniqueButton.setText("Unique");
		sparseButton = new Button(checks, SWT.CHECK);
		sparseButton.setText("Sparse");

		Composite geo = new GeoOptionsPanel().create(model, area);
		// The geo panel spans both columns of the grid.
		geo.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
		return area;
	}

	/**
	 * Adds the selected field to the keys with the selected key type.
	 */
	void addKey() {
		// The table is single-selection, so the first element is the only one. With nothing
		// selected, the keys stay unchanged.
		Object selected = fieldsViewer.getStructuredSelection().getFirstElement();
		if (selected == null) {
			return;
		}
		// Re-parsing keeps keys typed by hand. Text that fails to parse is replaced by an empty
		// document, so it is lost.
		Document keys = parseKeys();
		String type = keyTypeCombo.getText();
		// A key type matching -?1 becomes an Integer; any other stays a String. For example, {"a":
		// 1} plus field b with "2dsphere" gives {"a": 1, "b": "2dsphere"}. Adding a field that is
		// already present replaces its value in place.
		keys.put(((DocumentField) selected).getName(), type.matches("-?1") ? (Object) Integer.valueOf(type) : type);
		keysText.setText(keys.toJson());
	}

	private Document parseKeys() {
		try {
			// A blank text counts as {} and gives an empty Document.
			return Document.parse(keysText.getText().isBlank() ? "{}" : keysText.getText());
		} catch (JsonParseException | BsonInvalidOperationException e) {
			return new Document();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button reads "Create Index" and is the default button.
		createButton(parent, IDialogConstants.OK_ID, "Create Index", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Creates the index; a refused index keeps the dialog open with the server's message.
	 */
	@Override
	protected void okPressed() {
		try {
			// Unlike parseKeys, a parse failure here is shown to the user and the dialog stays
			// open.
			model.setKeys(Document.parse(keysText.getText()));
		} catch (JsonParseException | BsonInvalidOperationException e) {
			MessageDialogs.showError(getShell(), "Invalid keys", e.getMessage());
			return;
		}
		// An empty key document is refused before anything is sent to the server.
		if (model.getKeys().isEmpty()) {
			MessageDialogs.showError(getShell(), "Invalid keys", "Add at least one field to the keys.");
			return;
		}
		// A blank name makes toIndexOptions leave the naming to the server.
		model.setName(nameText.getText());
		model.setUnique(uniqueButton.getSelection());
		model.setSparse(sparseButton.getSelection());
		try {
			// createIndex returns the name of the index as the server stored it.
			String created = connection.getDatabase(databaseName).getCollection(collectionName)
					.createIndex(model.getKeys(), model.toIndexOptions());
			// The typed name is replaced by the server's name, so callers of getModel see the real
			// name.
			model.setName(created);
		} catch (MongoException e) {
			// The server's message is shown and the dialog stays open for another try.
			MessageDialogs.showError(getShell(), "Index creation failed", e.getMessage());
			return;
		}
		// The dialog closes with OK only after the index was created.
		super.okPressed();
	}
}
