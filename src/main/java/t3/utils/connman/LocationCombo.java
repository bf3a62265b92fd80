package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.SimpleGridLayouts;

/**
 * The folder picker of the saved-query dialogs: a read-only combo of the query store's folders, shown by path,
 * the top folder first.
 */
public class LocationCombo {

	private static final String FOLDERS = "locationCombo.folders";

	private final Composite parent;
	private final AtomicBoolean sharingBlocked;

	/**
	 * @param sharingBlocked set by the dialog while team sharing refuses the chosen folder; the combo shows it
	 *        as its tooltip
	 */
	public LocationCombo(Composite parent, AtomicBoolean sharingBlocked) {
		this.parent = parent;
		this.sharingBlocked = sharingBlocked;
	}

	/**
	 * Creates the combo with the top folder selected. On Linux it sits in a composite of its own.
	 */
	public Combo build() {
		Composite holder = parent;
		// On Linux the combo gets its own one-column composite and fills its width. Elsewhere it
		// goes straight into the parent's layout.
		if (Platform.isLinux()) {
			holder = new Composite(parent, SWT.NONE);
			holder.setLayout(SimpleGridLayouts.columns(1));
		}
		Combo combo = new Combo(holder, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Grid data is set only inside that holder, because the parent's layout is not known here.
		if (holder != parent) {
			combo.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		List<QueryFolder> folders = new ArrayList<>();
		List<String> labels = new ArrayList<>();
		QueryFolder root = QueryStore.getRootFolder();
		// Index 0 is always the top folder. build selects it, and select falls back to it.
		folders.add(root);
		labels.add(root.getName());
		addChildren(root.getId(), root.getName(), folders, labels);
		combo.setItems(labels.toArray(new String[0]));
		// The folder list runs parallel to the labels, so a selection index maps straight to its
		// folder.
		combo.setData(FOLDERS, folders);
		combo.select(0);
		// Deferred so that the dialog's own selection listeners have set the flag before the
		// tooltip reads it. By then the dialog may be closed.
		combo.addListener(SWT.Selection, e -> combo.getDisplay().asyncExec(() -> {
			if (!combo.isDisposed()) {
				combo.setToolTipText(sharingBlocked.get() ? "New queries can only be saved in team-shared folders" : null);
			}
		}));
		return combo;
	}

	private static void addChildren(UUID parentId, String path, List<QueryFolder> folders, List<String> labels) {
		for (QueryFolder folder : QueryStore.folderTree.getChildren(parentId)) {
			// Depth-first, so each folder follows its parent, e.g. "Queries / Team / Reports".
			String label = path + " / " + folder.getName();
			folders.add(folder);
			labels.add(label);
			addChildren(folder.getId(), label, folders, labels);
		}
	}

	/**
	 * The chosen folder, or null when none is chosen.
	 */
	@SuppressWarnings("unchecked")
	public static QueryFolder getSelected(Combo combo) {
		List<QueryFolder> folders = (List<QueryFolder>) combo.getData(FOLDERS);
		int index = combo.getSelectionIndex();
		// Null for a combo that build did not fill.
		return folders == null || index < 0 ? null : folders.get(index);
	}

	/**
	 * Chooses the folder with the given id; an unknown id chooses the top folder.
	 */
	@SuppressWarnings("unchecked")
	public static void select(Combo combo, UUID folderId) {
		List<QueryFolder> folders = (List<QueryFolder>) combo.getData(FOLDERS);
		int index = 0;
		// When several folders match, the last one is chosen.
		for (int i = 0; folders != null && i < folders.size(); i++) {
			if (Objects.equals(folders.get(i).getId(), folderId)) {
				index = i;
			}
		}
		combo.select(index);
	}
}
