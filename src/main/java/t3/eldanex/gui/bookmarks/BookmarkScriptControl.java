package t3.eldanex.gui.bookmarks;

import app.utils.ScriptableControl;
import t3.resources.ItemKind;

/**
 * A script editor bound to a saved query or script: it saves to the query store, and to a file only when the saved
 * entry is backed by one.
 */
public interface BookmarkScriptControl extends ScriptableControl {

	/**
	 * True only when the saved entry has a file behind it; the query store is written either way.
	 */
	boolean isBackedByFile();

	/**
	 * @return whether the text was saved
	 */
	boolean saveToBackingStore();

	/**
	 * Whether the editor holds a query (else a script).
	 */
	boolean isQuery();

	/**
	 * The entry whose definition gives the kind and display name of what the editor holds.
	 */
	Entry getEntry();

	/**
	 * The saved entry the editor shows.
	 */
	interface Entry {
		Definition getDefinition();
	}

	/**
	 * What the saved entry is: its kind and the name shown for it.
	 */
	interface Definition {
		ItemKind getKind();

		String getDisplayName();
	}
}
