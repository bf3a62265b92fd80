/*
 * Builds the folder restore tab. setSource reads the dump folder into dumpEntries, and the
 * DatabaseCollectionPanel shows the databases and collections to tick and rename. Ticks and names
 * survive rebuilds as CollectionMapping values keyed by the source namespace
 * "database.collection": a saved tab starts with those from its settings, refresh captures the
 * current ones first, and takeSelection hands them over once and then forgets them. Choosing
 * another folder drops them. From the panel's state the tab derives its source problem, the gzip
 * flag, the mongorestore namespace arguments and the saved descriptor.
 */
package t3.utils.export.dialogs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NameValueOption;
import app.utils.TriState;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.export.BsonDumpEntry;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The tab that restores a mongodump folder through mongorestore: the folder, the tree of its databases and
 * collections to tick and rename, the target connection and the options.
 */
public class ColorSelectionListener extends BsonRestoreTab {

	/**
	 * The empty text, never null, when no folder is given.
	 */
	String sourcePath = "";
	List<BsonDumpEntry> dumpEntries = new ArrayList<>();
	/**
	 * Keyed by "sourceDatabase.sourceCollection"; the LinkedHashMap keeps the order in which
	 * entries were added.
	 */
	private Map<String, CollectionMapping> savedSelection = new LinkedHashMap<>();
	private Text folderText;
	DatabaseCollectionPanel panel;

	ColorSelectionListener(Composite parent, ServerConnection target, Path folder) {
		super(parent, "BSON Folder Restore");
		sourcePath = folder == null ? "" : folder.toString();
		createContents(target);
	}

	/**
	 * Rebuilds a saved tab in its session.
	 */
	ColorSelectionListener(FolderImportSettings settings, TabContext context) {
		super((Composite) context.get("parent"), "BSON Folder Restore");
		sourcePath = String.valueOf(settings.get("source") == null ? "" : settings.get("source"));
		// Settings hold the selection as a list of maps with the four keys that getDescriptor
		// writes; a missing or non-list value leaves the selection empty.
		Object selection = settings.get("selection");
		if (selection instanceof List) {
			for (Object entry : (List<?>) selection) {
				Map<?, ?> map = (Map<?, ?>) entry;
				// String.valueOf turns a missing key into the text "null" instead of failing.
				CollectionMapping mapping = new CollectionMapping(String.valueOf(map.get("sourceDatabase")),
						String.valueOf(map.get("sourceCollection")), String.valueOf(map.get("database")), String.valueOf(map.get("collection")));
				// Entries are keyed by source namespace, so of two entries for the same source
				// collection only the last is kept.
				savedSelection.put(mapping.toString(), mapping);
			}
		}
		createContents(restoreState(settings));
	}

	/**
	 * Opens a folder restore tab in the main window for the target connection (may be null) and folder.
	 */
	public static ColorSelectionListener open(ServerConnection target, Path folder) {
		return open(parent -> new ColorSelectionListener(parent, target, folder));
	}

	@Override
	protected void createSourceControls(Composite row) {
		// Four columns: label, stretching text, Browse and Reload.
		row.setLayout(new GridLayout(4, false));
		new Label(row, SWT.NONE).setText("Dump folder:");
		folderText = new Text(row, SWT.BORDER);
		folderText.setText(sourcePath);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The folder is read only on Enter, not on every keystroke, since setFolder resets the
		// selection and rebuilds the panel.
		folderText.addListener(SWT.DefaultSelection, e -> setFolder(folderText.getText().trim()));
		Button browse = new Button(row, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(sourcePath);
			String folder = dialog.open();
			if (folder != null) {
				// setText does not fire DefaultSelection, so setFolder is called directly.
				folderText.setText(folder);
				setFolder(folder);
			}
		});
		Button reload = new Button(row, SWT.PUSH);
		reload.setText("Reload");
		reload.addSelectionListener(new ReloadSelectionListener(this));
	}

	@Override
	protected void createSourceContent(Composite area) {
		panel = new DatabaseCollectionPanel(this, area, "");
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// true, as in refresh, keeps the saved ticks and names; false, as in setFolder, starts
		// with every collection ticked.
		panel.refreshCollections(!savedSelection.isEmpty());
	}

	/**
	 * Reads another folder; every collection in it starts ticked.
	 */
	void setFolder(String folder) {
		sourcePath = folder;
		// The old mappings belong to the old folder, so they are dropped before the panel is
		// rebuilt.
		savedSelection.clear();
		panel.entries.clear();
		panel.refreshCollections(false);
		markDirty();
	}

	/**
	 * Reads the folder again, keeping what is ticked and renamed.
	 */
	@Override
	public void refresh() {
		// The ticks and names are read from the panel before refreshCollections runs.
		savedSelection = currentSelection();
		panel.refreshCollections(true);
		markDirty();
	}

	/**
	 * Reads the dump folder: {@code <database>/<collection>.bson[.gz]}, with the collection's metadata file beside it.
	 */
	void setSource(String folder) {
		sourcePath = folder;
		source.setPath(folder.isBlank() ? null : Path.of(folder));
		// Emptied first, so a blank or missing folder leaves no entries.
		dumpEntries = new ArrayList<>();
		Path root = folder.isBlank() ? null : Path.of(folder);
		if (root == null || !Files.isDirectory(root)) {
			return;
		}
		// Depth 2 reaches root/database/file, and files lying directly under the root are skipped
		// below, so only files inside database folders count.
		try (Stream<Path> files = Files.walk(root, 2)) {
			// The pattern takes "orders.bson" and "orders.bson.gz" but not "orders.metadata.json";
			// sorting the paths keeps each database's collections together and in name order.
			for (Path file : files.filter(f -> f.getFileName().toString().matches(".+\\.bson(\\.gz)?")).sorted().collect(Collectors.toList())) {
				Path database = file.getParent();
				if (database.equals(root)) {
					continue;
				}
				String name = file.getFileName().toString();
				// lastIndexOf keeps earlier dots in the name: "a.b.bson.gz" gives collection
				// "a.b".
				String collection = name.substring(0, name.lastIndexOf(".bson"));
				// Metadata is looked for with the same compression: "orders.bson.gz" pairs with
				// "orders.metadata.json.gz", and a missing file is stored as null.
				Path metadata = file.resolveSibling(collection + ".metadata.json" + (name.endsWith(".gz") ? ".gz" : ""));
				dumpEntries.add(new BsonDumpEntry(database.getFileName().toString(), collection, file, Files.exists(metadata) ? metadata : null));
			}
		} catch (IOException e) {
			// A folder that cannot be opened is logged and leaves no entries.
			Logger.warn(e, "Cannot read the dump folder {}", folder);
		}
	}

	/**
	 * The selection kept from before a reload (then forgotten here): collection mappings by source namespace.
	 */
	Map takeSelection() {
		// The map is handed over and replaced, so a second call gets an empty map.
		Map<String, CollectionMapping> selection = savedSelection;
		savedSelection = new LinkedHashMap<>();
		return selection;
	}

	private Map<String, CollectionMapping> currentSelection() {
		Map<String, CollectionMapping> selection = new LinkedHashMap<>();
		// Same key as the saved settings, built from the source names, with the current names as
		// the restore target.
		panel.selectedCollections().forEach(c -> selection.put(c.getDatabase().getSourceName() + "." + c.getSourceName(),
				new CollectionMapping(c.getDatabase().getSourceName(), c.getSourceName(), c.getDatabase().getName(), c.getName())));
		return selection;
	}

	ServerVersion getServerVersion() {
		// Null when no target connection is chosen.
		return connection2 == null ? null : connection2.getServerVersion();
	}

	@Override
	protected boolean isArchiveMode() {
		return false;
	}

	@Override
	protected boolean isGzipEnabled() {
		// A single ".gz" file is enough to turn gzip on for the whole folder.
		return dumpEntries.stream().anyMatch(entry -> entry.getSource().getFileName().toString().endsWith(".gz"));
	}

	@Override
	protected String getSourceProblem() {
		// The checks run in order and the first problem found is returned; the panel's own check
		// runs only once the folder has entries.
		if (sourcePath.isBlank()) {
			return "Select the dump folder";
		}
		if (!Files.isDirectory(Path.of(sourcePath))) {
			return "The dump folder does not exist";
		}
		if (dumpEntries.isEmpty()) {
			return "The folder holds no database folders with BSON files";
		}
		// The panel is null until createSourceContent has built it.
		return panel == null ? "" : panel.validate();
	}

	/**
	 * The whole folder when everything is ticked under its own name; else each ticked database (all its collections
	 * under their own names) or collection is included, renamed where it was renamed.
	 */
	@Override
	protected void addSourceArguments(ToolOptions options) {
		// Example: all ticked, valid and unrenamed gives only --dir; if importTargets yields only
		// shop.orders renamed to sales.orders, the result is --nsInclude shop.orders, --nsFrom
		// shop.orders and --nsTo sales.orders.
		boolean everything = panel.allSelectedAndValid() && panel.entries.stream()
				.allMatch(db -> !db.isRenamed() && db.getCollections().stream().noneMatch(CheckableItem::isRenamed));
		if (!everything) {
			panel.importTargets().forEach(item -> {
				// A database target stands for all its collections, so "shop" becomes the pattern
				// "shop.*", and renamed to "sales" it maps to "sales.*".
				String from = item instanceof CollectionItem
						? ((CollectionItem) item).getDatabase().getSourceName() + "." + item.getSourceName() : item.getSourceName() + ".*";
				String to = item instanceof CollectionItem ? item.toString() : item.getName() + ".*";
				options.addOption(new NameValueOption("--nsInclude", from));
				// A target that is not renamed gets only --nsInclude.
				if (!from.equals(to)) {
					options.addOption(new NameValueOption("--nsFrom", from));
					options.addOption(new NameValueOption("--nsTo", to));
				}
			});
		}
		options.addOption(new NameValueOption("--dir", sourcePath));
	}

	@Override
	public SettingsMap getDescriptor() {
		// The selection is read from the panel when saving, so it matches what is shown rather
		// than savedSelection.
		SettingsMap state = describe(new FolderImportSettings(), sourcePath);
		List<Map<String, String>> selection = new ArrayList<>();
		currentSelection().values().forEach(mapping -> {
			Map<String, String> entry = new HashMap<>();
			entry.put("sourceDatabase", mapping.getSourceDatabase());
			entry.put("sourceCollection", mapping.getSourceCollection());
			entry.put("database", mapping.getDatabase());
			entry.put("collection", mapping.getCollection());
			// The keys match the ones the restoring constructor reads.
			selection.add(entry);
		});
		state.put("selection", selection);
		return state;
	}
}
