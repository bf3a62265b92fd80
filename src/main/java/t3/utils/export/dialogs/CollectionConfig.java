/*
 * Builds the archive restore tab, whose source row holds the archive path and an optional database
 * or collection filter. Each edit to the two fields is stored, trimmed, in archivePath and
 * namespace, and getSourceProblem, isGzipEnabled, addSourceArguments and getDescriptor later read
 * those fields rather than the widgets. The filter is used only while namespaceChosen is set,
 * which the check box changes through applySelection. A tab is built either from a path or from
 * saved settings, and in saved settings a non-empty namespace means the filter was on.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NameValidator;
import app.utils.NameValueOption;
import t3.utils.connman.ServerConnection;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The tab that restores a mongodump archive file through mongorestore. An archive cannot be browsed, but one
 * database ({@code db}) or collection ({@code db.collection}) of it can be chosen.
 */
public class CollectionConfig extends BsonRestoreTab {

	/**
	 * Trimmed text of the archive field; it is the empty text, never null, when no archive is
	 * given.
	 */
	private String archivePath;
	private String namespace = "";
	/**
	 * The namespace text is kept while this is off, but getDescriptor saves it only while this is
	 * on.
	 */
	private boolean namespaceChosen;
	private Text archiveText;
	Button checkbox;
	Text namespaceText;

	CollectionConfig(Composite parent, ServerConnection target, Path archive) {
		super(parent, "BSON Archive Restore");
		archivePath = archive == null ? "" : archive.toString();
		source.setPath(archive);
		createContents(target);
	}

	/**
	 * Rebuilds a saved tab in its session.
	 */
	CollectionConfig(BsonArchiveImportTab settings, TabContext context) {
		super((Composite) context.get("parent"), "BSON Archive Restore");
		// The check keeps a missing entry from becoming the text "null", which String.valueOf
		// gives for a null object.
		archivePath = String.valueOf(settings.get("source") == null ? "" : settings.get("source"));
		namespace = String.valueOf(settings.get("namespace") == null ? "" : settings.get("namespace"));
		// A tab whose filter was off saved an empty namespace, so any saved text turns the filter
		// back on.
		namespaceChosen = !namespace.isEmpty();
		source.setPath(archivePath.isBlank() ? null : Path.of(archivePath));
		createContents(restoreState(settings));
	}

	/**
	 * Opens an archive restore tab in the main window for the target connection (may be null) and archive file.
	 */
	public static CollectionConfig open(ServerConnection target, Path archive) {
		// The factory is given the parent composite in which the tab is built.
		return open(parent -> new CollectionConfig(parent, target, archive));
	}

	@Override
	protected void createSourceControls(Composite row) {
		// Three columns: label, stretching text and Browse button; the check box and the namespace
		// field form a second row, with the field spanning two columns.
		row.setLayout(new GridLayout(3, false));
		new Label(row, SWT.NONE).setText("Archive file:");
		archiveText = new Text(row, SWT.BORDER);
		archiveText.setText(archivePath);
		archiveText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Runs on every keystroke; text that Path.of rejects clears the source path instead of
		// throwing out of the listener, and option states and the dirty mark are then refreshed.
		archiveText.addModifyListener(e -> {
			archivePath = archiveText.getText().trim();
			try {
				source.setPath(archivePath.isBlank() ? null : Path.of(archivePath));
			} catch (InvalidPathException ex) {
				source.setPath(null);
			}
			refreshOptionStates();
			markDirty();
		});
		Button browse = new Button(row, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			// The first filter shows .archive and .gz files together; the second shows every file.
			dialog.setFilterExtensions(new String[] { "*.archive;*.gz", "*.*" });
			String file = dialog.open();
			// Null means the dialog was cancelled; setting the text fires the modify listener
			// above, which updates archivePath and the source.
			if (file != null) {
				archiveText.setText(file);
			}
		});
		checkbox = new Button(row, SWT.CHECK);
		checkbox.setText("Restore only the database or collection:");
		// The check box and the field start from namespaceChosen, so a rebuilt tab shows its saved
		// filter.
		checkbox.setSelection(namespaceChosen);
		checkbox.addSelectionListener(new CollectionCheckListener(this));
		namespaceText = new Text(row, SWT.BORDER);
		namespaceText.setText(namespace);
		namespaceText.setMessage("database or database.collection");
		namespaceText.setEnabled(namespaceChosen);
		namespaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Stored trimmed, so " shop.orders " is checked and passed on as "shop.orders".
		namespaceText.addModifyListener(e -> {
			namespace = namespaceText.getText().trim();
			markDirty();
		});
	}

	/**
	 * Restores only the named database or collection, or everything in the archive.
	 */
	void applySelection(boolean selected) {
		namespaceChosen = selected;
		// The field is only disabled and keeps its text, so ticking the box again brings back the
		// same namespace.
		namespaceText.setEnabled(selected);
		markDirty();
	}

	@Override
	protected boolean isArchiveMode() {
		return true;
	}

	@Override
	protected boolean isGzipEnabled() {
		// Decided by the name alone and case-sensitively: "dump.gz" turns gzip on, while
		// "dump.archive" and "dump.GZ" do not.
		return archivePath.endsWith(".gz");
	}

	@Override
	protected String getSourceProblem() {
		// The checks run in order and the first problem found is returned: missing path, missing
		// file, then the database and collection names.
		if (archivePath.isBlank()) {
			return "Select the archive file";
		}
		try {
			// isRegularFile is false for a folder as well as for a missing path, so a folder gets
			// the same message.
			if (!Files.isRegularFile(Path.of(archivePath))) {
				return "The archive file does not exist";
			}
		} catch (InvalidPathException e) {
			return "The archive file does not exist";
		}
		if (namespaceChosen) {
			// Only the first dot splits: "shop.orders.old" gives database "shop" and collection
			// "orders.old".
			int dot = namespace.indexOf('.');
			String database = dot < 0 ? namespace : namespace.substring(0, dot);
			// The validators return an empty text for a valid name; any other text counts as a
			// problem.
			if (!NameValidator.validateDatabaseName(database).isEmpty()) {
				return "Database name " + database + " is invalid";
			}
			if (dot >= 0 && !NameValidator.validateCollectionName(namespace.substring(dot + 1)).isEmpty()) {
				return "Collection name " + namespace.substring(dot + 1) + " is invalid";
			}
		}
		return "";
	}

	@Override
	protected void addSourceArguments(ToolOptions options) {
		if (namespaceChosen) {
			// A database alone is widened to all its collections: "shop" becomes --nsInclude
			// shop.*, while "shop.orders" is passed unchanged.
			options.addOption(new NameValueOption("--nsInclude", namespace.contains(".") ? namespace : namespace + ".*"));
		}
		// The archive option is added with or without a filter.
		options.addOption(new NameValueOption("--archive", archivePath));
	}

	@Override
	public SettingsMap getDescriptor() {
		SettingsMap state = describe(new BsonArchiveImportTab(), archivePath);
		// An unticked filter is saved as an empty namespace, which the restoring constructor reads
		// as the filter being off.
		state.put("namespace", namespaceChosen ? namespace : "");
		return state;
	}
}
