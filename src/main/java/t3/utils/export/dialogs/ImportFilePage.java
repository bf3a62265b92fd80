/*
 * Builds the wizard page where the user names the import source and the target database and
 * collection. Each time the page is shown, setVisible takes the format chosen on the format page,
 * and setFormat relabels, shows or hides controls to match. Every change of the three text fields
 * then reruns updatePageComplete. It checks the source, which must be an existing file or folder
 * or a database.collection name, and requires a target database and collection except for BSON
 * dumps.
 */
package t3.utils.export.dialogs;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.wizard.WizardPageBase;

/**
 * The import wizard page that picks the file to read and the database and collection to write to.
 */
class ImportFilePage extends WizardPageBase {
	Text fileText;
	Label fileLabel;
	Button browse;
	Button replaceDuplicates;
	Text databaseText;
	Text collectionText;
	/**
	 * Set by setFormat; true for ImportType.COLLECTION, where the file field holds a namespace
	 * instead of a path.
	 */
	private boolean fromCollection;
	private ImportType format;
	private final String database;
	private final String collection;

	ImportFilePage(String database, String collection) {
		super("import_file_page");
		this.database = database;
		this.collection = collection;
		setTitle("Source file and target collection");
		setDescription("Choose the file to import and the collection the documents go to");
		setPageComplete(false);
	}

	@Override
	protected void createPageContents(Composite area) {
		// Three columns: label, text field and Browse button; labeledText lets its text span the
		// last two.
		area.setLayout(new GridLayout(3, false));
		fileLabel = new Label(area, SWT.NONE);
		fileLabel.setText("File:");
		fileText = new Text(area, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		browse = new Button(area, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			String file;
			// A dump folder needs a directory chooser; every other format picks a single file with
			// an extension filter.
			if (format == ImportType.BSON_FOLDER) {
				file = new DirectoryDialog(getShell()).open();
			} else {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(format == ImportType.BSON_ARCHIVE ? new String[] { "*.archive;*.gz", "*.*" }
						: new String[] { "*.json;*.csv;*.txt", "*.*" });
				file = dialog.open();
			}
			// The SWT dialogs return null when cancelled, which leaves the field unchanged.
			if (file != null) {
				fileText.setText(file);
			}
		});
		databaseText = labeledText(area, "Database:", database);
		collectionText = labeledText(area, "Collection:", collection);
		replaceDuplicates = new Button(area, SWT.CHECK);
		replaceDuplicates.setText("Replace documents whose _id already exists (else skip them)");
		replaceDuplicates.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Listeners are attached only after every text exists and holds its preset, since
		// updatePageComplete reads all three fields.
		fileText.addModifyListener(e -> updatePageComplete());
		databaseText.addModifyListener(e -> updatePageComplete());
		collectionText.addModifyListener(e -> updatePageComplete());
	}

	private static Text labeledText(Composite area, String label, String value) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER);
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return text;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Read on every show so that going back and choosing another format relabels this
			// page.
			setFormat(((ImportWizard) getWizard()).formatPage.getSelectedFormat());
		}
		super.setVisible(visible);
	}

	/**
	 * Shows the controls of the format: a file, for {@link ImportType#COLLECTION} the source namespace, for a BSON
	 * dump its folder or archive (the restore tab then picks what goes where).
	 */
	void setFormat(ImportType format) {
		this.format = format;
		fromCollection = format == ImportType.COLLECTION;
		fileLabel.setText(fromCollection ? "Source (database.collection):" : format == ImportType.BSON_FOLDER ? "Dump folder:"
				: format == ImportType.BSON_ARCHIVE ? "Archive file:" : "File:");
		browse.setVisible(!fromCollection);
		replaceDuplicates.setVisible(fromCollection);
		databaseText.setEnabled(!isBson());
		collectionText.setEnabled(!isBson());
		// Relayout because the label text changes length and controls become visible or hidden.
		fileLabel.getParent().layout(true, true);
		updatePageComplete();
	}

	boolean isBson() {
		return format == ImportType.BSON_FOLDER || format == ImportType.BSON_ARCHIVE;
	}

	void updatePageComplete() {
		boolean sourceValid;
		try {
			// The pattern needs at least one non-dot character, a dot, then at least one
			// character: shop.orders and a.b.c pass, shop. and .orders fail; the wizard splits the
			// name at its first dot.
			sourceValid = fromCollection ? fileText.getText().trim().matches("[^.]+\\..+")
					: format == ImportType.BSON_FOLDER ? Files.isDirectory(getFile()) : Files.isRegularFile(getFile());
		} catch (InvalidPathException ex) {
			sourceValid = false;
		}
		// An empty source shows no error, only an incomplete page.
		setErrorMessage(fileText.getText().isBlank() || sourceValid ? null
				: fromCollection ? "Enter the source as database.collection"
						: format == ImportType.BSON_FOLDER ? "The folder does not exist" : "The file does not exist");
		// BSON formats ignore the database and collection fields, which setFormat disables for
		// them.
		setPageComplete(sourceValid && (isBson() || !databaseText.getText().isBlank() && !collectionText.getText().isBlank()));
	}

	Path getFile() {
		return Path.of(fileText.getText().trim());
	}
}
