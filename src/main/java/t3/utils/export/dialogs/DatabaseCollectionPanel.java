/*
 * Shows the collections of a BSON dump as a tree of checkable database nodes with collection items
 * beneath them, and checks the user's choice before import. loadItems rebuilds the shared entries
 * list from the model's dump entries and can reapply a selection taken from the model. The tree
 * viewer is created during construction over that same list, so loadItems needs the viewer to
 * exist. validate runs its checks in a fixed order and returns the first message, or an empty
 * string when the selection passes.
 */
package t3.utils.export.dialogs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.NameValidator;
import app.utils.Platform;
import app.utils.TriState;
import t3.utils.connman.version.ServerVersion;
import t3.utils.export.BsonDumpEntry;
import t3.utils.export.ExportTarget;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

@SuppressWarnings("WeakerAccess")
class DatabaseCollectionPanel extends Composite {

	/**
	 * The viewer is built over this list, so loadItems clears and refills it in place instead of
	 * swapping in a new list.
	 */
	final List<NodeRegistry> entries = new ArrayList<>();

	final ColorSelectionListener model;
	CollectionTreeViewer viewer;


	DatabaseCollectionPanel(ColorSelectionListener model,
							Composite comp, String title) {
		super(comp, SWT.NONE);
		this.model = model;
		setLayout(GridLayoutBuilder.createDefault()
								   .numColumns(1)
								   .margins(0, 0)
								   .extendedMargins(0, 0, 0, 0)
								   .build());
		// An empty title means no bold heading label is added above the tree.
		if (!title.isEmpty()) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(GridDataBuilder.createDefault()
											   .grab(true, false)
											   .build());
			label.setFont(JFaceResources.getFontRegistry()
										.getBold(JFaceResources.DEFAULT_FONT));
			label.setText(title);
		}
		createControls(this);
	}

	/**
	 * With select false, every node starts checked. With select true, every node starts unchecked
	 * and only the collections found in the previous selection are checked again.
	 */
	protected void loadItems(String db, boolean select) {
		// Recorded before clearing, so the tree is expanded only when nothing was shown before,
		// such as on the first load.
		boolean updateTable = entries.isEmpty();
		entries.clear();
		model.setSource(db);
		List<BsonDumpEntry> targets = model.dumpEntries
				.stream()
				.filter(ExportTarget::isCollection)
				.collect(Collectors.toList());
		// Holds one node per source database name, in dump order. Pairs are deduplicated, but a
		// later pair with the same database name and a different path replaces the earlier node in
		// the map.
		Map<String, NodeRegistry> dbs = new LinkedHashMap<>();
		targets.stream()
			   .map(r -> new Pair<>(r.getSourceDatabase(),
									r.getPath()))
			   .collect(Collectors.toCollection(LinkedHashSet::new))
			   .forEach(p -> dbs.put(p.getFirst(),
									 new NodeRegistry(p.getFirst(), select
										  ? TriState.FALSE
										  : TriState.TRUE,
													  p.getSecond())));
		// each item registers itself with its database node
		targets.forEach(t -> new CollectionItem(t.getCollectionName(),
											  (NodeRegistry) dbs.get(t.getSourceDatabase()), t.getSource(),
											  select
													  ? TriState.FALSE
													  : TriState.TRUE, t.getMetadata()));
		if (select) {
			// Each match is removed from the map taken here under the key "database.collection",
			// so any entries left afterwards are collections that are no longer in the dump.
			Map oldSel = model.takeSelection();
			for (NodeRegistry dbi : dbs.values()) {
				int selected = 0;
				List<CollectionItem> its = dbi.getCollections();
				for (CollectionItem item : its) {
					CollectionMapping sel = (CollectionMapping) oldSel
							.remove(dbi.getSourceName() + "." + item.getSourceName());
					if (sel != null) {
						selected++;
						item.setCheckState(TriState.TRUE);
						item.setName(sel.getCollection());
						// A target database name that was changed in the old selection is carried
						// over to the node.
						if (!sel.getDatabase().equals(dbi.getName()))
							dbi.setName(sel.getDatabase());
					}
				}
				// The node's state follows its children: 3 of 3 checked gives TRUE, 1 of 3 gives
				// MIDDLE and 0 of 3 gives FALSE. A database with no collections matches 0 == 0 and
				// becomes TRUE.
				if (selected == its.size())
					dbi
							.setCheckState(TriState.TRUE);
				else if (selected > 0)
					dbi
							.setCheckState(TriState.MIDDLE);
				else
					dbi.setCheckState(TriState.FALSE);
			}
			if (!oldSel.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				sb.append("The following previously selected collections can no longer be found in the ");
				sb.append("specified BSON dump folder. They will not be part of the import when it is run:\n");
				for (Object tgt : oldSel.values()) {
					sb.append('\n');
					sb.append(tgt.toString());
				}
				// The message is posted asynchronously so it opens after the current work has
				// finished. The disposal check covers the panel or shell being closed in the
				// meantime.
				getDisplay().asyncExec(() -> {
					if (!isDisposed() && !getShell().isDisposed())
						MessageDialogs
								.openInfo(getShell(), "Missing Collections", sb
								.toString());
				});
			}
		}
		entries.addAll(dbs.values());
		if (updateTable)
			viewer.expandAll();
		viewer.refresh();
	}

	/**
	 * True only if every database node and every collection beneath it is fully checked and valid.
	 * An empty panel yields true because allMatch on an empty stream is true.
	 */
	boolean allSelectedAndValid() {
		return entries.stream()
					  .flatMap(e -> Stream.concat(
							  Stream.of(e), e.getCollections()
											 .stream()))
					  .allMatch(c -> c.getCheckState()
									  .equals(TriState.TRUE) && c.isValid());
	}

	/**
	 * Includes checked and partially checked collections, meaning any state other than FALSE,
	 * across all databases.
	 */
	Stream<CollectionItem> selectedCollections() {
		return entries.stream()
					  .flatMap(c -> c.getCollections()
									 .stream())
					  .filter(c -> !c.getCheckState()
									 .equals(TriState.FALSE));
	}

	/**
	 * Keeps only database nodes that are fully checked, valid and complete, so each can be
	 * imported as a whole.
	 */
	Stream<NodeRegistry> selectedDatabases() {
		return entries.stream()
					  .filter(e -> e.getCheckState()
									.equals(TriState.TRUE))
					  .filter(CheckableItem::isValid)
					  .filter(CheckableItem::isComplete);
	}

	/**
	 * Whole databases come first, followed by each selected collection whose database is not
	 * already listed. For example, if A is fully checked and B has one checked collection, the
	 * result is A plus that one collection.
	 */
	Stream<CheckableItem> importTargets() {
		List<NodeRegistry> dbs =
				selectedDatabases().collect(Collectors.toList());
		return Stream.concat(dbs.stream(),
							 selectedCollections()
									 .filter(c -> !dbs.contains(c
																		 .getDatabase())));
	}

	boolean hasSelectedCollections() {
		return selectedCollections()
				.findFirst()
				.isPresent();
	}

	/**
	 * Checks run in this order: at least one collection selected, database names, collection
	 * names, namespace length, duplicate targets. The first failure returns at once.
	 */
	public String validate() {
		if (!hasSelectedCollections())
			return "At least one collection must be included into the import";
		// Only checked or partially checked database nodes that are not valid and whose name fails
		// NameValidator are reported.
		List<String> invalidDbNames = entries.stream()
									 .filter(c -> !c.getCheckState()
													.equals(TriState.FALSE))
									 .filter(c -> !c.isValid())
									 .map(CheckableItem::getName)
									 .filter(n -> !NameValidator.validateDatabaseName(n)
																.isEmpty())
									 .collect(Collectors.toList());
		if (invalidDbNames.size() > 1)
			return "The following database names are invalid: " + String.join(", ", invalidDbNames);
		else
			if (invalidDbNames.size() == 1)
				return "Database name " + invalidDbNames.get(0) + " is invalid";
		List<String> invalidCollNames =
				selectedCollections().filter(c -> !c.isValid())
					 .filter(c -> !NameValidator.validateCollectionName(c.getName())
												.isEmpty())
					 .map(Object::toString)
					 .collect(Collectors.toList());
		if (invalidCollNames.size() > 1)
			return "The following collection names are invalid: " + String.join(", ", invalidCollNames);
		else
			if (invalidCollNames.size() == 1)
				return "Collection name " + invalidCollNames.get(0) + " is invalid";
		List<String> invalidNamespaces =
				selectedCollections()
						.filter(c -> !NameValidator
								.validateNamespace(model.getServerVersion(),
															  c.getDatabase()
															   .getName(), c.getName())
								.isEmpty())
						.map(Object::toString)
						.collect(Collectors.toList());
		// If the server version is unknown, the namespace-length and duplicate-target checks are
		// skipped and the selection passes.
		if (model.getServerVersion() == null)
			return "";
		// The limit quoted in the message is 255 bytes for servers at 4.4 or later and 120 bytes
		// before that.
		String maxName = model.getServerVersion()
							.isAtLeast(ServerVersion.of(4, 4))
				? "255"
				: "120";
		if (invalidNamespaces.size() > 1)
			return "The following namespaces are too long (max. is " + maxName + " bytes):\n"
						   + String.join(", ", invalidNamespaces);
		else
			if (invalidNamespaces.size() == 1)
				return "The following namespace is too long (max. is " + maxName + " bytes):\n"
							   + invalidNamespaces.get(0);
		return findDuplicateTargets(selectedCollections()
											.map(CheckableItem::getTarget))
				.orElse("");
	}

	/**
	 * Among collection targets whose state is TRUE, each repeat of a database.collection pair
	 * after its first occurrence adds one tab-indented line. For example, three targets mapped to
	 * x.y give two lines.
	 */
	private Optional<String>
	findDuplicateTargets(Stream<ExportTarget> targets) {
		HashSet<Pair<String, String>> registry = new HashSet<>();
		StringBuilder csv = new StringBuilder();
		targets.filter(ExportTarget::isCollection)
			   .filter(t -> t.getState() == TriState.TRUE)
			   .forEach(t -> {
				   Pair<String, String> p = new Pair<>(t.getDatabaseName(),
														   t.getCollectionName());
				   if (registry.contains(p))
					   csv.append("\t")
						  .append(p.getFirst())
						  .append(".")
						  .append(p.getSecond())
						  .append("\n");
				   else
					   registry.add(p);
			   });
		return csv.length() > 0
			   ? Optional.of("Duplicate target(s):\n" + csv.toString())
			   : Optional.empty();
	}

	protected void createControls(Composite comp) {
		createTable(comp);
	}

	void createTable(Composite comp) {
		viewer = CollectionTreeViewer.create(comp, entries);
		viewer.setLayoutData(GridDataBuilder.createDefault()
											.grab(true, true)
											.build());
		// The ampersand is doubled so the title shows a literal & as a mnemonic escape. Windows
		// with an active theme gets a single one instead.
		viewer.setTitle("Available databases "
								 + (Platform.isWindows() && ThemeManager.INSTANCE.isActive()
										? "&"
										: "&&") + " collections");
	}

	public void addDatabase(DatabaseNode validator) {
		viewer.addNode(validator);
	}

	public void refreshCollections(boolean select) {
		// Reloads from the model's current source path rather than from a path given by the
		// caller.
		loadItems(model.sourcePath, select);
	}

}
