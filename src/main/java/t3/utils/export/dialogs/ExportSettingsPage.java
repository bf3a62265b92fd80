/*
 * Collects the settings of one export and turns them into ExportUnit objects, which are either
 * queued in the units panel or run directly by the wizard. The format combo drives the page:
 * updateState reads its text through isCsv, isSql, isCollection and isMongodump to relabel the
 * target field, enable the CSV inputs, show or hide the SQL field tree and decide whether the page
 * is complete. toUnit reads every control into a unit, and loadUnit writes one back so that a
 * queued unit can be changed and added again. getQuery parses the query text on demand, and
 * callers catch the RuntimeException that a bad query throws.
 */
package t3.utils.export.dialogs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.utils.common.files.resume.ResumePoint;
import t3.utils.connman.ServerConnection;
import t3.utils.export.ExportConfig;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.ExportFormat;
import t3.utils.export.collection.CollectionRef;
import t3.utils.export.incremental.ExportFormatChoice;
import t3.utils.export.incremental.ExportUnitsPanel;
import t3.utils.export.incremental.IncrementalOptionsDialog;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.QuerySource;
import t3.utils.export.sql.ExportTreeView;
import t3.utils.export.sql.FieldTreeNode;
import t3.utils.export.sql.SqlFieldTreeEntry;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.UnitTarget;
import t3.utils.gui.wizard.WizardPageBase;

/**
 * The page of the export wizard: source collection and query, format (CSV, a JSON flavour, another collection or a
 * mongodump folder), the fields written to CSV and the target file.
 */
class ExportSettingsPage extends WizardPageBase {
	/**
	 * The four fixed combo entries; the JSON flavours follow them under their userFriendlyString,
	 * and any combo text other than these four is treated as JSON.
	 */
	static final String CSV = "CSV";
	static final String SQL = "SQL";
	static final String COLLECTION = "Another collection";
	static final String MONGODUMP = "BSON - mongodump folder";

	private final ServerConnection connection;
	private final String database;
	private final String collection;
	Text databaseText;
	Text collectionText;
	Text queryText;
	Combo formatCombo;
	Text fieldsText;
	Text delimiterText;
	Text fileText;
	Label fileLabel;
	/**
	 * The incremental settings change only through editIncremental or loadUnit.
	 */
	boolean incremental;
	String resumeField;
	ResumePoint resumePoint;
	/**
	 * The query text of the last successful field scan; null until a scan succeeds.
	 */
	private String scannedQuery;
	Button addUnitButton;
	Button incrementalButton;
	ExportTreeView sqlFields;
	ExportUnitsPanel unitsPanel;

	ExportSettingsPage(ServerConnection connection, String database, String collection) {
		super("export_settings_page");
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		setTitle("Export");
		setDescription("Choose what to export, the format and the target file");
		// Stays incomplete until updateState has looked at the controls.
		setPageComplete(false);
	}

	@Override
	protected void createPageContents(Composite area) {
		area.setLayout(new GridLayout(3, false));
		databaseText = labeledText(area, "Database:", database);
		collectionText = labeledText(area, "Collection:", collection);
		queryText = labeledText(area, "Query:", "{}");
		new Label(area, SWT.NONE).setText("Format:");
		formatCombo = new Combo(area, SWT.READ_ONLY);
		formatCombo.add(CSV);
		formatCombo.add(SQL);
		formatCombo.add(COLLECTION);
		formatCombo.add(MONGODUMP);
		// Each JSON flavour gets its own combo entry after the fixed ones.
		Arrays.stream(ExportFormat.values()).forEach(format -> formatCombo.add(format.userFriendlyString));
		formatCombo.select(0);
		formatCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(area, SWT.NONE).setText("Fields:");
		fieldsText = new Text(area, SWT.BORDER);
		fieldsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button scan = new Button(area, SWT.PUSH);
		scan.setText("Scan fields");
		scan.addListener(SWT.Selection, e -> scanFields());
		delimiterText = labeledText(area, "Delimiter:", ",");
		delimiterText.setTextLimit(1);
		fileLabel = new Label(area, SWT.NONE);
		fileLabel.setText("File:");
		fileText = new Text(area, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(area, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			String file;
			// A mongodump target is a folder; every other format picks a file with a save dialog
			// that asks before overwriting.
			if (isMongodump()) {
				file = new DirectoryDialog(getShell()).open();
			} else {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setOverwrite(true);
				file = dialog.open();
			}
			// A cancelled dialog returns null and leaves the typed target unchanged.
			if (file != null) {
				fileText.setText(file);
			}
		});
		incrementalButton = new Button(area, SWT.PUSH);
		incrementalButton.setText("Incremental export...");
		incrementalButton.addListener(SWT.Selection, e -> editIncremental());
		addUnitButton = new Button(area, SWT.PUSH);
		addUnitButton.setText("Add as export unit");
		addUnitButton.addListener(SWT.Selection, e -> {
			try {
				// toUnit parses the query, so a malformed query is reported on the page instead of
				// being queued.
				unitsPanel.addUnit(toUnit());
				setErrorMessage(null);
			} catch (RuntimeException ex) {
				setErrorMessage("The query cannot be read: " + ex.getMessage());
			}
		});
		// The SQL field tree is given the scanned-source supplier, a connection supplier and a
		// callback that reruns updateState whenever its ticked fields change.
		sqlFields = new ExportTreeView(area, this::toScannedSource, () -> connection, fields -> updateState(), () -> unitsPanel.getUnits().size() + 1);
		sqlFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// The units panel is given loadUnit and updateState as its callbacks.
		unitsPanel = new ExportUnitsPanel(area, this::loadUnit, this::updateState);
		GridData unitsData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		unitsData.heightHint = 100;
		unitsPanel.setLayoutData(unitsData);
		formatCombo.addListener(SWT.Selection, e -> updateState());
		// These listeners are attached only after sqlFields and unitsPanel exist, because
		// updateState reads both.
		for (Text text : List.of(databaseText, collectionText, fieldsText, delimiterText, fileText)) {
			text.addModifyListener(e -> updateState());
		}
		updateState();
	}

	private static Text labeledText(Composite area, String label, String value) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER);
		// A null preset, e.g. when no database was given, shows as an empty field.
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return text;
	}

	void scanFields() {
		try {
			// Scans the collection named by the trimmed texts under the parsed query and writes
			// the field names back joined by commas.
			List<String> fields = DocumentTransfer.scanFields(connection.getDatabase(databaseText.getText().trim())
					.getCollection(collectionText.getText().trim()), getQuery(), 1000);
			fieldsText.setText(String.join(",", fields));
			// Remembered so toUnit can tell whether the query changed after this scan.
			scannedQuery = queryText.getText().trim();
			setErrorMessage(null);
		} catch (RuntimeException e) {
			setErrorMessage("The fields cannot be read: " + e.getMessage());
		}
	}

	/**
	 * Lets the user turn incremental export on, with the field it resumes on and a stored resume point of the file.
	 */
	void editIncremental() {
		try {
			// With no target there are no stored resume points; otherwise they are loaded from the
			// target path, and a read failure is shown on the page.
			Deque<ResumePoint> points = fileText.getText().isBlank() ? new ArrayDeque<>() : ResumePoint.load(Path.of(fileText.getText().trim()));
			// The candidate resume fields are the page's current fields, duplicates removed, in
			// their order.
			IncrementalOptionsDialog dialog = new IncrementalOptionsDialog(getShell(), new LinkedHashSet<>(getFields()), incremental,
					resumeField, resumePoint, points);
			// The dialog's choices are applied only when it is closed with OK.
			if (dialog.open() == Window.OK) {
				incremental = dialog.isEnabled();
				resumeField = dialog.getResumeFieldName();
				resumePoint = dialog.getResumePoint();
			}
		} catch (IOException e) {
			setErrorMessage("The resume points cannot be read: " + e.getMessage());
		}
	}

	/**
	 * The collection, or the query on it, that the page exports.
	 */
	CollectionSource toSource() {
		String db = databaseText.getText().trim();
		String coll = collectionText.getText().trim();
		// "{}" parses to an empty Document and so gives a plain CollectionSource; "{a: 1}" gives a
		// QuerySource that keeps the trimmed query text.
		return getQuery().isEmpty() ? new CollectionSource(connection.getName(), db, coll)
				: new QuerySource(connection.getName(), db, coll, queryText.getText().trim());
	}

	/**
	 * The source the SQL field list scans; null, with the page telling why, when the query does not parse.
	 */
	private CollectionSource toScannedSource() {
		// Returns null after showing the parse error, instead of throwing into the field tree.
		try {
			CollectionSource source = toSource();
			setErrorMessage(null);
			return source;
		} catch (RuntimeException e) {
			setErrorMessage("The fields cannot be read: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The export the page describes, as a unit.
	 */
	ExportUnit toUnit() {
		String query = queryText.getText().trim();
		CollectionSource source = toSource();
		String target = fileText.getText().trim();
		// The target is parsed as a collection reference only for the collection format; the
		// remaining formats are checked in order, ending with JSON.
		ExportFormatChoice format = isCollection() ? ExportFormatChoice.collection(CollectionRef.parse(target))
				: isMongodump() ? ExportFormatChoice.mongodump() : isSql() ? ExportFormatChoice.sql() : isCsv() ? ExportFormatChoice.csv() : ExportFormatChoice.json();
		// An empty delimiter field falls back to ','; the flag after it is true only for CSV when
		// fields were scanned under a query other than the current one; only mongodump targets get
		// an ExportConfig on the path; SQL units are never incremental.
		return new ExportUnit(source, format, getJsonFlavour(), getFields(), delimiterText.getText().isEmpty() ? ',' : delimiterText.getText().charAt(0),
				isCsv() && scannedQuery != null && !scannedQuery.equals(query), new UnitTarget(target, isMongodump() ? new ExportConfig(Path.of(target)) : null, null),
				incremental && !isSql(), resumeField, resumePoint);
	}

	/**
	 * Shows a unit of the units list in the page, to be changed and added again.
	 */
	void loadUnit(ExportUnit unit) {
		CollectionSource source = unit.getSource();
		databaseText.setText(source.getDatabase());
		collectionText.setText(source.getName());
		queryText.setText(source.getQueryText());
		// Maps the unit's format back to its combo text; every other format shows the label of the
		// unit's JSON flavour.
		formatCombo.setText(switch (unit.getFormat()) {
		case CSV -> CSV;
		case SQL -> SQL;
		case COLLECTION -> COLLECTION;
		case MONGODUMP -> MONGODUMP;
		default -> unit.getJsonFlavour().userFriendlyString;
		});
		fieldsText.setText(String.join(",", unit.getFields()));
		delimiterText.setText(String.valueOf(unit.getDelimiter()));
		fileText.setText(unit.getTarget().getTargetName());
		incremental = unit.isIncremental();
		resumeField = unit.getResumeField();
		resumePoint = unit.getResumePoint();
		// Setting the combo text programmatically raises no selection event, so the state is
		// refreshed here.
		updateState();
	}

	void updateState() {
		boolean csv = isCsv();
		fileLabel.setText(isCollection() ? "Target (database.collection):" : isMongodump() ? "Output folder:" : "File:");
		fieldsText.setEnabled(csv);
		incrementalButton.setEnabled(!isSql());
		((GridData) sqlFields.getLayoutData()).exclude = !isSql();
		sqlFields.setVisible(isSql());
		// The page is laid out again and the wizard is resized, where its container supports it,
		// to fit the shown or hidden tree.
		fileLabel.getParent().layout(true, true);
		if (getContainer() instanceof IWizardContainer2) {
			((IWizardContainer2) getContainer()).updateSize();
		}
		delimiterText.setEnabled(csv);
		// Every format needs a database, a collection and a target; CSV also needs fields and a
		// delimiter, and SQL at least one ticked field; a collection target must match name.name,
		// so "shop.orders" passes while "orders", ".orders" and "shop." fail.
		boolean complete = !databaseText.getText().isBlank() && !collectionText.getText().isBlank() && !fileText.getText().isBlank()
				&& (!csv || !getFields().isEmpty() && !delimiterText.getText().isEmpty()) && (!isSql() || !getFields().isEmpty())
				&& (!isCollection() || fileText.getText().trim().matches("[^.]+\\..+"));
		addUnitButton.setEnabled(complete);
		// Queued units are enough to finish, even when the current form is incomplete.
		setPageComplete(complete || !unitsPanel.getUnits().isEmpty());
	}

	boolean isCollection() {
		return COLLECTION.equals(formatCombo.getText());
	}

	boolean isMongodump() {
		return MONGODUMP.equals(formatCombo.getText());
	}

	boolean isSql() {
		return SQL.equals(formatCombo.getText());
	}

	boolean isCsv() {
		return CSV.equals(formatCombo.getText());
	}

	ExportFormat getJsonFlavour() {
		// Text matching no flavour, such as one of the four fixed entries, falls back to
		// JSON_MONGOEXPORT.
		return Arrays.stream(ExportFormat.values()).filter(format -> format.userFriendlyString.equals(formatCombo.getText()))
				.findFirst().orElse(ExportFormat.JSON_MONGOEXPORT);
	}

	Document getQuery() {
		String query = queryText.getText().trim();
		// Blank text means match everything; any other text goes to Document.parse, which throws
		// on invalid JSON.
		return query.isEmpty() ? new Document() : Document.parse(query);
	}

	/**
	 * The fields written: for SQL the ticked fields of the scan (a ticked field stands for its nested fields), else
	 * those typed in.
	 */
	List<String> getFields() {
		if (isSql()) {
			SqlFieldTreeEntry fields = sqlFields.getController().getFields();
			// A ticked field whose parent is also ticked is dropped, because the parent covers it:
			// a, a.b and a.c all ticked give only "a"; with no scanned tree the list is empty.
			return fields == null ? List.of() : fields.getDescendants().stream().filter(node -> node.getCheckState() == CheckState.CHECKED
					&& (node.getParent() == fields || node.getParent().getCheckState() != CheckState.CHECKED)).map(FieldTreeNode::getPath).toList();
		}
		// Comma separated, trimmed, blanks dropped: " a, ,b" gives [a, b].
		return Arrays.stream(fieldsText.getText().split(",")).map(String::trim).filter(field -> !field.isEmpty()).toList();
	}
}
