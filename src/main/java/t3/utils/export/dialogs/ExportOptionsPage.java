package t3.utils.export.dialogs;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.Formatter;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.gui.wizard.WizardPageBase;

/**
 * The CSV options page of the import wizard: delimiter, header line, what empty fields become, and a preview
 * of the first documents.
 */
class ExportOptionsPage extends WizardPageBase {
	private static final int PREVIEW_SIZE = 20;

	final CsvOptions exportOptions = new CsvOptions();
	final CsvOptions csvOptions = exportOptions;
	Combo delimiterCombo;
	Text customDelimiter;
	Combo emptyFieldCombo;
	Button headerCheckbox;
	private Table preview;
	private final ImportFilePage filePage;

	ExportOptionsPage(ImportFilePage filePage) {
		super("csv_options_page");
		this.filePage = filePage;
		setTitle("CSV options");
		setDescription("Set how the CSV file is read and check the preview");
	}

	@Override
	protected void createPageContents(Composite area) {
		area.setLayout(new GridLayout(3, false));
		new Label(area, SWT.NONE).setText("Delimiter:");
		delimiterCombo = new Combo(area, SWT.READ_ONLY);
		delimiterCombo.setItems("Comma (,)", "Semicolon (;)", "Tab (\\t)", "Space ( )", "Dot (.)", "Ampersand (&)", "Dash (-)", "Slash (/)", "Other");
		delimiterCombo.select(0);
		delimiterCombo.addSelectionListener(new DelimiterComboListener(this));
		customDelimiter = new Text(area, SWT.BORDER);
		customDelimiter.setTextLimit(1);
		customDelimiter.setEnabled(false);
		customDelimiter.setLayoutData(new GridData(40, SWT.DEFAULT));
		customDelimiter.addModifyListener(e -> {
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
		preview = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		preview.setHeaderVisible(true);
		preview.setLinesVisible(true);
		GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		previewData.heightHint = 220;
		preview.setLayoutData(previewData);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			refresh();
		}
	}

	void updateState() {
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

	void updatePreview() {
		if (preview == null || preview.isDisposed()) {
			return;
		}
		preview.removeAll();
		for (TableColumn column : preview.getColumns()) {
			column.dispose();
		}
		if (!Files.isRegularFile(filePage.getFile())) {
			return;
		}
		List<Document> documents;
		try (Reader in = Files.newBufferedReader(filePage.getFile(), StandardCharsets.UTF_8)) {
			documents = DocumentTransfer.readCsv(in, exportOptions, PREVIEW_SIZE);
			setErrorMessage(null);
		} catch (IOException | RuntimeException e) {
			setErrorMessage("The file cannot be read: " + e.getMessage());
			return;
		}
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
				item.setText(i, document.containsKey(columns.get(i)) ? formatter.format(document.get(columns.get(i))) : "");
			}
		}
	}
}
