package t3.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NamedThread;
import app.veltavio.SqlFormat;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.mongomappings.ArrayElementsMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.MappingContainer;
import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.MongoMappingType;
import t3.utils.sqlexport.mongomappings.ObjectMapping;
import t3.utils.sqlexport.mongomappings.PrimaryKeyMapping;
import t3.utils.sqlexport.mongomappings.ReferenceMapping;
import t3.utils.sqlexport.mongomappings.ScalarFieldMapping;
import t3.utils.sqlexport.mongomappings.TableMapping;
import t3.utils.tutorial.TutorialType;
import t3.utils.widgets.DisplayDpi;
import t3.veltavio.SqlConnection;
import t3.veltavio.tosql.SqlTypeSpec;

/**
 * Sets up a migration of the ticked collections to SQL (format, per collection its table name and
 * the mapping of its fields with their SQL types, drop option, and target directory for script
 * files or SQL server) and runs it in the background.
 */
public class MigrationToSqlDialog extends Dialog {
	private final ServerConnection connection;
	private final String database;
	private final String collection;
	/**
	 * Order matches the formatCombo items, since selectedFormat indexes this list by combo index.
	 */
	private final List<SqlFormat> formats = SqlFormat.availableMigrationExportFormats();
	private final MigrationToSqlJob job = new MigrationToSqlJob();
	/**
	 * Units are cached by collection name, so mapping edits survive switching between collections
	 * and are reused when Run is pressed.
	 */
	private final Map<String, ExportUnit> units = new LinkedHashMap<>();
	private Combo formatCombo;
	Table collectionTable;
	Table fieldTable;
	Combo typeCombo;
	private ExportUnit currentUnit;
	private List<SqlTypeSpec> typeSpecs;
	private Text tableText;
	private Combo dropCombo;
	private Button toFilesButton;
	Text directoryText;
	private Text hostText;
	private Text portText;
	private Text databaseText;
	private Text userText;
	private Text passwordText;

	public MigrationToSqlDialog(Shell parent, ServerConnection connection, String database, String collection) {
		super(parent);
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public static void open(Shell parent, ServerConnection connection, String database, String collection) {
		TutorialType.MIGRATION_TO_SQL.getInAppTutorial(MainWindow.getInstance().getMainFolder());
		new MigrationToSqlDialog(parent, connection, database, collection).open();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Migration to SQL - " + database);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite form = new Composite(area, SWT.NONE);
		form.setLayout(new GridLayout(3, false));
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(form, SWT.NONE).setText("SQL format:");
		formatCombo = new Combo(form, SWT.READ_ONLY);
		formats.forEach(format -> formatCombo.add(format.getDisplayNameWithLicenseRestriction()));
		// Must come before any selectedFormat call. With no item selected, the index is -1 and get
		// throws.
		formatCombo.select(0);
		formatCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Must be set before the first unit is built, because ExportUnit.create copies the job's
		// format into the mapping.
		job.setTargetSqlFormat(selectedFormat());

		new Label(form, SWT.NONE).setText("Collections:");
		collectionTable = new Table(form, SWT.CHECK | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData collectionData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		collectionData.heightHint = 100;
		collectionTable.setLayoutData(collectionData);
		for (String name : connection.getCollectionNames(database, true)) {
			TableItem item = new TableItem(collectionTable, SWT.NONE);
			item.setText(name);
			// Only the collection the dialog was opened for starts ticked.
			item.setChecked(name.equals(collection));
		}
		// In a check table this also fires when a box is toggled. Either action samples the
		// collection on the UI thread the first time.
		collectionTable.addListener(SWT.Selection, e -> showUnit(unit(((TableItem) e.item).getText())));

		new Label(form, SWT.NONE).setText("Table name:");
		tableText = new Text(form, SWT.BORDER);
		tableText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		tableText.addListener(SWT.Modify, e -> {
			// A blank name is ignored and the previous name is kept. Other names are stored
			// trimmed.
			if (currentUnit != null && !tableText.getText().isBlank()) {
				currentUnit.getMapping().getTargetMapping().setTableName(tableText.getText().trim());
			}
		});

		new Label(form, SWT.NONE).setText("Mapping:");
		fieldTable = new Table(form, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		fieldTable.setHeaderVisible(true);
		GridData fieldData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		fieldData.heightHint = 150;
		fieldTable.setLayoutData(fieldData);
		// Column 2 holds the SQL type. showType reads it and changeType rewrites it.
		for (String title : new String[] { "Field", "Mapped as", "SQL type" }) {
			TableColumn column = new TableColumn(fieldTable, SWT.NONE);
			column.setText(title);
			column.setWidth(160);
		}
		new Label(form, SWT.NONE).setText("SQL type:");
		typeCombo = new Combo(form, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fieldTable.addListener(SWT.Selection, e -> showType((TableItem) e.item));
		typeCombo.addListener(SWT.Selection, e -> changeType());

		new Label(form, SWT.NONE).setText("Existing tables:");
		dropCombo = new Combo(form, SWT.READ_ONLY);
		// Item index equals the DropOption ordinal. okPressed maps it back with values()[index].
		for (DropOption option : DropOption.values()) {
			dropCombo.add(option.getDescription());
		}
		dropCombo.select(0);
		dropCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(form, SWT.NONE).setText("Target:");
		Composite targets = new Composite(form, SWT.NONE);
		targets.setLayout(new GridLayout(2, false));
		targets.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toFilesButton = new Button(targets, SWT.RADIO);
		toFilesButton.setText("SQL script files");
		toFilesButton.setSelection(true);
		Button toServerButton = new Button(targets, SWT.RADIO);
		toServerButton.setText("SQL server");

		new Label(form, SWT.NONE).setText("Target directory:");
		directoryText = new Text(form, SWT.BORDER);
		directoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(form, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog chooser = new DirectoryDialog(getShell());
			String chosen = chooser.open();
			if (chosen != null) {
				directoryText.setText(chosen);
			}
		});

		hostText = addServerField(form, "Host:", "localhost", SWT.BORDER);
		portText = addServerField(form, "Port:", "", SWT.BORDER);
		databaseText = addServerField(form, "Database:", "", SWT.BORDER);
		userText = addServerField(form, "User:", "", SWT.BORDER);
		passwordText = addServerField(form, "Password:", "", SWT.BORDER | SWT.PASSWORD);
		// Radio buttons in one group both fire Selection when the choice changes, so a listener on
		// one button covers both.
		toFilesButton.addListener(SWT.Selection, e -> updateTarget(browse));
		// Overwrites any port the user typed with the new format's default. It also updates the
		// job and every cached unit, then redraws so the type list fits the new format.
		formatCombo.addListener(SWT.Selection, e -> {
			portText.setText(Integer.toString(selectedFormat().getDefaultPort()));
			job.setTargetSqlFormat(selectedFormat());
			units.values().forEach(unit -> unit.getMapping().getTargetMapping().getSqlSettings().getTypeSettings().setSqlFormat(selectedFormat()));
			showUnit(currentUnit);
		});
		portText.setText(Integer.toString(selectedFormat().getDefaultPort()));
		updateTarget(browse);
		showUnit(unit(collection));
		return area;
	}

	/**
	 * The unit of a collection, its mapping built from the collection's documents when first asked for.
	 */
	private ExportUnit unit(String name) {
		// Built once per name. Later calls return the cached unit with its edits.
		return units.computeIfAbsent(name, key -> ExportUnit.create(job, connection, database, key));
	}

	private void showUnit(ExportUnit unit) {
		// Set before tableText.setText so the Modify listener writes the name back to this unit,
		// not the previous one.
		currentUnit = unit;
		TableMapping table = unit.getMapping().getTargetMapping();
		tableText.setText(table.getTableName());
		fieldTable.removeAll();
		// The key row gets no data, so showType disables the type combo for it.
		PrimaryKeyMapping key = table.getPrimaryKey();
		if (key != null) {
			TableItem item = new TableItem(fieldTable, SWT.NONE);
			item.setText(new String[] { key.getPrimaryKeyName(),
					key instanceof ReferenceMapping ? "Primary key: reference to " + ((ReferenceMapping) key).getReferencePath() : "Primary key: automatic", "" });
		}
		addRows(table, "");
		typeCombo.removeAll();
		// Sorted by type and rebuilt on every call, so typeCombo item i always matches
		// typeSpecs.get(i). The selected format must have a registry.
		typeSpecs = job.getSqlTypeRegistries().get(selectedFormat()).getAllObjects().stream().map(SqlTypeObject::getSpec)
				.sorted(Comparator.comparing(SqlTypeSpec::getType)).collect(Collectors.toList());
		typeSpecs.forEach(spec -> typeCombo.add(typeName(spec)));
		// Stays disabled until a scalar row is picked.
		typeCombo.setEnabled(false);
	}

	/**
	 * Paths are dotted: with prefix "" a container "address" holding "city" gives rows "address"
	 * and "address.city".
	 */
	private void addRows(MappingContainer container, String prefix) {
		for (Object child : container.getChildren()) {
			MappingNode node = (MappingNode) child;
			String path = prefix + node.getDefinition().getName();
			TableItem item = new TableItem(fieldTable, SWT.NONE);
			item.setData(node);
			if (node instanceof ScalarFieldMapping) {
				item.setText(new String[] { path, MongoMappingType.SCALAR.name(), typeName(((ScalarFieldMapping) node).getTypeSpec()) });
			} else {
				item.setText(new String[] { path, node instanceof ArrayElementsMapping ? MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name()
						: node instanceof ObjectMapping ? MongoMappingType.OBJECT.name() : "", "" });
			}
			if (node instanceof MappingContainer) {
				addRows((MappingContainer) node, path + ".");
			}
		}
	}

	private static String typeName(SqlTypeSpec spec) {
		// A custom type string takes precedence over the type name.
		return spec.hasCustomString() ? spec.getCustomString() : spec.getType().name();
	}

	private void showType(TableItem item) {
		boolean scalar = item.getData() instanceof ScalarFieldMapping;
		typeCombo.setEnabled(scalar);
		typeCombo.setText(scalar ? item.getText(2) : "");
	}

	private void changeType() {
		TableItem[] selection = fieldTable.getSelection();
		// Acts only with exactly one scalar row selected and a type chosen.
		if (selection.length == 1 && selection[0].getData() instanceof ScalarFieldMapping && typeCombo.getSelectionIndex() >= 0) {
			// The field gets a copy, not the listed spec object.
			SqlTypeSpec spec = typeSpecs.get(typeCombo.getSelectionIndex()).copy();
			((ScalarFieldMapping) selection[0].getData()).setTypeSpec(spec);
			selection[0].setText(2, typeName(spec));
		}
	}

	private Text addServerField(Composite form, String label, String value, int style) {
		new Label(form, SWT.NONE).setText(label);
		Text text = new Text(form, style);
		text.setText(value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return text;
	}

	private void updateTarget(Button browse) {
		boolean toFiles = toFilesButton.getSelection();
		directoryText.setEnabled(toFiles);
		browse.setEnabled(toFiles);
		for (Text text : List.of(hostText, portText, databaseText, userText, passwordText)) {
			text.setEnabled(!toFiles);
		}
	}

	private SqlFormat selectedFormat() {
		return formats.get(formatCombo.getSelectionIndex());
	}

	/**
	 * Saves the server settings as a SQL connection, named after its address.
	 */
	private SqlConnection saveTargetConnection(SqlFormat format) {
		// okPressed checks only for digits, so a port beyond int range still makes parseInt throw.
		// The password is not trimmed.
		SqlConnection target = SqlConnection.of(format, hostText.getText().trim(),
				Integer.parseInt(portText.getText().trim()), databaseText.getText().trim(), userText.getText().trim(),
				passwordText.getText());
		SqlConnectionHandler.getInstance().save(target);
		return target;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Run", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		SqlFormat format = selectedFormat();
		// Only these formats need a feature check. Other formats skip it.
		AppFeature feature = format.isOracle() ? AppFeature.ORACLE_DB : format.isSybase() ? AppFeature.SYBASE_DB : format.isDB2() ? AppFeature.DB2 : null;
		if (feature != null && !AppEnvironment.checkFeature(getShell(), feature)) {
			return;
		}
		job.setSourceConnectionId(connection.getId());
		job.setTargetSqlFormat(format);
		if (toFilesButton.getSelection()) {
			job.setExportToServer(false);
			job.setTargetDirectoryPath(directoryText.getText().trim());
		} else if (!portText.getText().trim().matches("\\d+")) {
			MessageDialogs.showWarning(getShell(), "Migration to SQL", "The port must be a number.");
			return;
		} else {
			job.setExportToServer(true);
			job.setTargetConnectionId(saveTargetConnection(format).getId());
		}
		// Iterates over a copy, since units are removed from the list being read. The job is
		// rebuilt from the ticked rows on every Run.
		new ArrayList<>(job.getExportUnits()).forEach(job::removeExportUnit);
		for (TableItem item : collectionTable.getItems()) {
			if (item.getChecked()) {
				// Ticked collections that were never shown are sampled here.
				ExportUnit unit = unit(item.getText());
				// The one drop choice applies to every ticked unit.
				unit.getMapping().setDropOption(DropOption.values()[dropCombo.getSelectionIndex()]);
				job.addExportUnit(unit);
			}
		}

		List<ValidationIssue> issues = job.validate(connection, job.getExportUnits());
		if (!issues.isEmpty()) {
			MessageDialogs.showWarning(getShell(), "Migration to SQL",
					issues.stream().map(issue -> issue.title + ": " + issue.description).collect(Collectors.joining("\n\n")));
			return;
		}
		// Declining keeps the dialog open with nothing run.
		if (!job.confirmDropTables(getShell())) {
			return;
		}
		// Taken before super.okPressed closes this dialog, so the result messages have a live
		// owner.
		Shell owner = getParentShell();
		// The export runs off the UI thread. Results return to it through DisplayDpi.asyncExec.
		new NamedThread(() -> run(job, owner), "Migration to SQL").start();
		super.okPressed();
	}

	private void run(MigrationToSqlJob job, Shell owner) {
		try {
			List<ExportStats> stats = job.isExportToServer() ? MigrationToSqlRunner.runToServer(job, connection)
					: MigrationToSqlRunner.runToFiles(job, connection);
			long documents = stats.stream().mapToLong(ExportStats::getDocumentCount).sum();
			long rows = stats.stream().mapToLong(ExportStats::getRowCount).sum();
			String targets = job.getEnabledExportUnits().stream()
					.map(unit -> job.isExportToServer() ? unit.getTargetTableName()
							: new File(job.getTargetDirectoryPath(), unit.getTargetFileName()).getPath())
					.collect(Collectors.joining("\n"));
			DisplayDpi.asyncExec(() -> MessageDialogs.showInfo(owner, "Migration to SQL",
					"Exported " + documents + " documents as " + rows + " rows to:\n" + targets));
		} catch (RuntimeException e) {
			Logger.error(e, "Migration to SQL failed");
			DisplayDpi.asyncExec(() -> MessageDialogs.showError(owner, "Migration to SQL", e));
		}
	}
}
