/*
 * Builds the CSV reading page of the import wizard and keeps its options, its field mapping and
 * its preview in step. Every control writes into one CsvOptions object, which exportOptions,
 * csvOptions and options all name, and then calls refresh. refresh rereads the chosen file: the
 * first record gives the column labels, updateMapping rebuilds the mapping rows only when those
 * labels change, and DocumentTransfer.readCsv parses the preview documents with the current
 * options. Mapping edits change a MappingEntry and the matching fieldNames, fieldTypes or
 * skippedFields entry, then redraw both the mapping table and the preview.
 */
package t3.utils.export.dialogs;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.Formatter;
import t3.utils.export.CsvCodec;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.FieldInfo;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.tableviews.CellEditingSupport;
import t3.utils.tableviews.CellLabelProvider2;
import t3.utils.tableviews.DefaultTableColumn;
import t3.utils.tableviews.TableViewerHost;

/**
 * The CSV options page of the import wizard: delimiter, header line, what empty fields become, the field mapping
 * (per column: imported or not, value type, field name) and a preview of the first documents.
 */
class ExportOptionsPage extends ImportWizardPage {
	/**
	 * Passed to DocumentTransfer.readCsv on each preview refresh as the preview's document count.
	 */
	private static final int PREVIEW_SIZE = 20;

	/**
	 * The single options object of the page; csvOptions and options below refer to this same
	 * instance, so a change made through any of the three names reaches the preview.
	 */
	final CsvOptions exportOptions = new CsvOptions();
	final CsvOptions csvOptions = exportOptions;
	Combo delimiterCombo;
	Text customDelimiter;
	Combo emptyFieldCombo;
	Button headerCheckbox;
	private Table preview;
	Color disabledColor;
	TableViewerHost mappingTable;
	Button removeButton;
	Button resetButton;
	Button toggleButton;
	/**
	 * The current mapping rows; null until the first preview, and reset sets it back to null so
	 * that the next refresh builds it again.
	 */
	ImportCollectionSet mapping;
	/** The same options, under the name the enabling checkbox's listener uses. */
	final CsvOptions options = exportOptions;
	Button checkbox;
	Button optionButton;
	/**
	 * Asked for the file path on every preview refresh, so a file chosen later on the file page is
	 * still picked up.
	 */
	private final ImportFilePage filePage;

	ExportOptionsPage(ImportFilePage filePage) {
		super("csv_options_page");
		this.filePage = filePage;
		setTitle("CSV options");
		setDescription("Set how the CSV file is read and check the preview");
	}

	@Override
	protected void createPageContents(Composite area) {
		// Three grid columns; controls that fill a whole row span all three.
		area.setLayout(new GridLayout(3, false));
		new Label(area, SWT.NONE).setText("Delimiter:");
		delimiterCombo = new Combo(area, SWT.READ_ONLY);
		delimiterCombo.setItems("Comma (,)", "Semicolon (;)", "Tab (\\t)", "Space ( )", "Dot (.)", "Ampersand (&)", "Dash (-)", "Slash (/)", "Other");
		delimiterCombo.select(0);
		delimiterCombo.addSelectionListener(new DelimiterComboListener(this));
		customDelimiter = new Text(area, SWT.BORDER);
		// The delimiter is a single char, so the custom field takes one character.
		customDelimiter.setTextLimit(1);
		customDelimiter.setEnabled(false);
		customDelimiter.setLayoutData(new GridData(40, SWT.DEFAULT));
		customDelimiter.addModifyListener(e -> {
			// An emptied field keeps the previous delimiter instead of failing on charAt(0).
			if (!customDelimiter.getText().isEmpty()) {
				exportOptions.delimiter = customDelimiter.getText().charAt(0);
				refresh();
			}
		});
		headerCheckbox = new Button(area, SWT.CHECK);
		headerCheckbox.setText("First line holds the field names");
		headerCheckbox.setSelection(exportOptions.hasHeader);
		headerCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		headerCheckbox.addSelectionListener(new ExportOptionsToggleListener(this));
		new Label(area, SWT.NONE).setText("Empty fields:");
		emptyFieldCombo = new Combo(area, SWT.READ_ONLY);
		emptyFieldCombo.setItems("Import as Null", "Import as empty string", "Exclude");
		emptyFieldCombo.select(0);
		emptyFieldCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		emptyFieldCombo.addSelectionListener(new EmptyFieldStrategyListener(this));
		disabledColor = area.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		// The mapping table comes before the preview, so it sits above it in the grid.
		createMappingTable(area);
		preview = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		preview.setHeaderVisible(true);
		preview.setLinesVisible(true);
		GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		previewData.heightHint = 160;
		preview.setLayoutData(previewData);
	}

	private void createMappingTable(Composite area) {
		Label label = new Label(area, SWT.NONE);
		label.setText("Field mapping:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		mappingTable = new TableViewerHost(area, SWT.BORDER);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableData.heightHint = 120;
		mappingTable.getTable().setLayoutData(tableData);
		DefaultTableColumn importColumn = new DefaultTableColumn("Import");
		importColumn.setLabelProvider(element -> ((MappingEntry) element).isEnabled() ? "yes" : "no");
		importColumn.setEditingPolicy(new CellEditingSupport() {
			@Override
			public boolean canEdit(Object element) {
				// Every row can be toggled, including left-out ones, so a column can be taken back
				// into the import.
				return true;
			}

			@Override
			public CellEditor getCellEditor(Object element, Composite parent) {
				return new CheckboxCellEditor(parent);
			}

			@Override
			public Object getValue(Object element) {
				return ((MappingEntry) element).isEnabled();
			}

			@Override
			public void setValue(Object element, Object value) {
				// The checkbox editor hands back a Boolean; setImported keeps skippedFields in
				// step, then the mapping table and the preview are both redrawn.
				setImported((MappingEntry) element, (Boolean) value);
				refreshAll();
				refresh();
			}
		});
		addMappingColumn(importColumn, 60);
		DefaultTableColumn fileColumn = new DefaultTableColumn("Column in file");
		fileColumn.setLabelProvider(labels(new MappingTextLabelProvider(this)));
		addMappingColumn(fileColumn, 140);
		DefaultTableColumn typeColumn = new DefaultTableColumn("Type");
		typeColumn.setLabelProvider(labels(new MappingNameLabelProvider(this)));
		typeColumn.setEditingPolicy(new CellEditingSupport() {
			@Override
			public boolean canEdit(Object element) {
				// A column's type can be edited only while the column is imported.
				return ((MappingEntry) element).isEnabled();
			}

			@Override
			public CellEditor getCellEditor(Object element, Composite parent) {
				ComboCellEditor editor = new ComboCellEditor(parent);
				editor.setContentProvider(ArrayContentProvider.getInstance());
				editor.setLabelProvider(new ExportTypeLabelProvider(ExportOptionsPage.this));
				// Offers every FieldInfo constant, labelled through ExportTypeLabelProvider.
				editor.setInput(FieldInfo.values());
				return editor;
			}

			@Override
			public Object getValue(Object element) {
				return ((MappingEntry) element).getType();
			}

			@Override
			public void setValue(Object element, Object value) {
				// Values that are not a FieldInfo are ignored; the converter is stored under the
				// file's column label, the same key that fieldNames and skippedFields use.
				if (value instanceof FieldInfo type) {
					MappingEntry entry = (MappingEntry) element;
					entry.setType(type);
					csvOptions.fieldTypes.put(entry.getLabel(), type::convert);
				}
				refreshAll();
				refresh();
			}
		});
		addMappingColumn(typeColumn, 90);
		DefaultTableColumn nameColumn = new DefaultTableColumn("Field name");
		nameColumn.setLabelProvider(element -> ((MappingEntry) element).getAlias());
		// Renaming a field is handled by ExportCellEditingSupport, which is given this page and
		// the table's columns.
		nameColumn.setEditingPolicy(new ExportCellEditingSupport(this, mappingTable.getColumns()));
		addMappingColumn(nameColumn, 160);
		// Double clicks and selection changes on the mapping table go to listener objects that
		// call back into this page.
		mappingTable.getTable().addMouseListener(new ImportPageDoubleClickListenerB(this));
		mappingTable.getTable().addSelectionListener(new ImportPageSelectionListener(this));
		Composite buttons = new Composite(area, SWT.NONE);
		buttons.setLayout(new RowLayout());
		buttons.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText("Leave out selected columns");
		removeButton.addSelectionListener(new RemoveListener(this));
		resetButton = new Button(buttons, SWT.PUSH);
		resetButton.setText("Reset mapping");
		resetButton.addSelectionListener(new ResetListener(this));
		toggleButton = new Button(buttons, SWT.PUSH);
		toggleButton.setText("Import or leave out selected columns");
		toggleButton.addSelectionListener(new ImportPageToggleListener(this));
		// Runs once the buttons exist, so the remove and toggle buttons start disabled while
		// nothing is selected; the reset button is always enabled.
		onSelectionChanged();
	}

	private void addMappingColumn(DefaultTableColumn column, int width) {
		column.setText(column.getName());
		column.setWidth(width);
		mappingTable.addColumn(column);
	}

	/**
	 * Adapts a JFace ColumnLabelProvider to CellLabelProvider2 by forwarding text, foreground
	 * colour and font, so the mapping label providers can style their cells as well.
	 */
	private static CellLabelProvider2 labels(ColumnLabelProvider provider) {
		return new CellLabelProvider2() {
			@Override
			public String getText(Object element) {
				return provider.getText(element);
			}

			@Override
			public Color getForeground(Object element) {
				return provider.getForeground(element);
			}

			@Override
			public Font getFont(Object element) {
				return provider.getFont(element);
			}
		};
	}

	/**
	 * Stores the field name a column of the file is imported as.
	 */
	void updateEntry(String label, String alias) {
		// Keyed by the column label, so renaming the same column again replaces the earlier alias.
		csvOptions.fieldNames.put(label, alias);
	}

	/**
	 * Leaves the columns of the selected mapping rows out of the import.
	 */
	void remove() {
		// Each selected row is marked as left out and its label added to skippedFields, before
		// both tables are redrawn once.
		for (Object element : mappingTable.getViewer().getStructuredSelection().toList()) {
			MappingEntry entry = (MappingEntry) element;
			entry.setEnabled(false);
			csvOptions.skippedFields.add(entry.getLabel());
		}
		refreshAll();
		refresh();
	}

	/**
	 * Imports every column again, under its own name, with its type guessed.
	 */
	void reset() {
		// With no mapping, the equality check in updateMapping fails on the next refresh, so every
		// row and every per-column option is built anew.
		mapping = null;
		refresh();
	}

	private void setImported(MappingEntry entry, boolean imported) {
		entry.setEnabled(imported);
		if (imported) {
			// Taking a column back in removes its label from skippedFields; leaving it out adds
			// it.
			csvOptions.skippedFields.remove(entry.getLabel());
		} else {
			csvOptions.skippedFields.add(entry.getLabel());
		}
	}

	/**
	 * Imports the selected columns that are left out, and leaves out the selected columns that are imported.
	 */
	@Override
	void toggleSelection() {
		for (Object element : mappingTable.getViewer().getStructuredSelection().toList()) {
			setImported((MappingEntry) element, !((MappingEntry) element).isEnabled());
		}
		refreshAll();
		refresh();
	}

	/**
	 * The buttons that act on the selected columns are enabled while columns are selected.
	 */
	@Override
	void onSelectionChanged() {
		// The reset button does not depend on the selection and is not touched here.
		boolean selected = !mappingTable.getViewer().getStructuredSelection().isEmpty();
		removeButton.setEnabled(selected);
		toggleButton.setEnabled(selected);
	}

	void updatePageComplete() {
		updateState();
	}

	void refreshAll() {
		mappingTable.getViewer().refresh();
	}

	/**
	 * Rebuilds the field mapping when the columns of the file changed; the mapping of unchanged columns stays.
	 */
	private void updateMapping(List<String> labels) {
		// The current mapping is kept when the label list is equal element by element, e.g. [id,
		// name] again after any refresh; a delimiter or header change that gives other labels,
		// e.g. [id;name] becoming [id, name], drops it.
		if (mapping != null && mapping.databases.equals(labels)) {
			return;
		}
		// Every new row starts with type AUTO and is imported.
		FieldInfo[] types = new FieldInfo[labels.size()];
		Arrays.fill(types, FieldInfo.AUTO);
		Boolean[] disabled = new Boolean[labels.size()];
		Arrays.fill(disabled, false);
		mapping = new ImportCollectionSet(labels, new ArrayList<>(labels), types, disabled);
		// The per-column options are cleared together with the rows, so none of them outlives the
		// rows it was set on.
		csvOptions.fieldNames.clear();
		csvOptions.fieldTypes.clear();
		csvOptions.skippedFields.clear();
		// The viewer gets the new rows, and the buttons are set again to follow the selection.
		mappingTable.setInput(entries());
		onSelectionChanged();
	}

	/**
	 * The rows of the field mapping, one per column of the file.
	 */
	List<MappingEntry> entries() {
		List<MappingEntry> entries = new ArrayList<>();
		// One row per label, built by rowAt for its index.
		for (int i = 0; i < mapping.databases.size(); i++) {
			entries.add(mapping.rowAt(i));
		}
		return entries;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Refreshing when the page is shown previews whatever file the file page holds at that
		// moment.
		if (visible) {
			refresh();
		}
	}

	void updateState() {
		// Complete while a delimiter is set; a char value of zero counts as none.
		setPageComplete(exportOptions.delimiter != 0);
	}

	/**
	 * Reads the preview again: the first line became field names or data.
	 */
	void updateHeader() {
		updatePreview();
	}

	void refresh() {
		updatePreview();
	}

	void markDirty() {
		updateState();
	}

	void applySettings() {
		updateState();
		refresh();
	}

	/**
	 * Enables the option controls while the options are enabled.
	 */
	void updateControls() {
		delimiterCombo.setEnabled(options.enabled);
		// The custom delimiter field is usable only while "Other" is chosen and the options are
		// enabled.
		customDelimiter.setEnabled(options.enabled && "Other".equals(delimiterCombo.getText()));
		headerCheckbox.setEnabled(options.enabled);
		emptyFieldCombo.setEnabled(options.enabled);
		mappingTable.getTable().setEnabled(options.enabled);
	}

	/**
	 * Starts editing the type of the selected mapping row.
	 */
	@Override
	void editOptions() {
		// Column 2 is Type, counting Import as 0 and Column in file as 1.
		editSelected(2);
	}

	/**
	 * Starts editing the field name of the selected mapping row.
	 */
	@Override
	void openSelected() {
		// Column 3 is Field name.
		editSelected(3);
	}

	private void editSelected(int column) {
		Object selected = mappingTable.getViewer().getStructuredSelection().getFirstElement();
		// With nothing selected, no editor opens.
		if (selected != null) {
			mappingTable.getViewer().editElement(selected, column);
		}
	}

	void updatePreview() {
		// The preview is null until createPageContents has run, and refresh can be called earlier,
		// e.g. from setVisible.
		if (preview == null || preview.isDisposed()) {
			return;
		}
		// Rows and columns are cleared first, so a missing or unreadable file leaves an empty
		// preview rather than an old one.
		preview.removeAll();
		for (TableColumn column : preview.getColumns()) {
			column.dispose();
		}
		if (!Files.isRegularFile(filePage.getFile())) {
			return;
		}
		List<Document> documents;
		// Two readers on the same file: head parses just the first record for the labels, while in
		// reads the preview documents from the start of the file.
		try (Reader in = Files.newBufferedReader(filePage.getFile(), StandardCharsets.UTF_8);
				Reader head = Files.newBufferedReader(filePage.getFile(), StandardCharsets.UTF_8)) {
			List<List<String>> first = CsvCodec.parse(head, exportOptions.delimiter, 1);
			List<String> labels = new ArrayList<>();
			// With a header the labels are the first record's cells, e.g. id,name gives [id,
			// name]; without one they are field1, field2 and so on by position; an empty file
			// gives no labels.
			for (int i = 0; !first.isEmpty() && i < first.get(0).size(); i++) {
				labels.add(exportOptions.hasHeader ? first.get(0).get(i) : "field" + (i + 1));
			}
			// The mapping is settled before readCsv runs, because a rebuilt mapping clears the
			// per-column options that readCsv is given.
			updateMapping(labels);
			documents = DocumentTransfer.readCsv(in, exportOptions, PREVIEW_SIZE);
			setErrorMessage(null);
		} catch (IOException | RuntimeException e) {
			setErrorMessage("The file cannot be read: " + e.getMessage());
			return;
		}
		// Preview columns are the union of all document keys in first-seen order, e.g. {a, b} and
		// {b, c} give a, b, c.
		Set<String> names = new LinkedHashSet<>();
		documents.forEach(document -> names.addAll(document.keySet()));
		List<String> columns = new ArrayList<>(names);
		for (String name : columns) {
			TableColumn column = new TableColumn(preview, SWT.NONE);
			column.setText(name);
			column.setWidth(120);
		}
		Formatter formatter = new Formatter();
		for (Document document : documents) {
			TableItem item = new TableItem(preview, SWT.NONE);
			for (int i = 0; i < columns.size(); i++) {
				// A document without a column's key gets an empty cell; present values, null
				// included, are passed through Formatter.
				item.setText(i, document.containsKey(columns.get(i)) ? formatter.format(document.get(columns.get(i))) : "");
			}
		}
	}
}
