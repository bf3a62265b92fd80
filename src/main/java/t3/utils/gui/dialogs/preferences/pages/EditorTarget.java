package t3.utils.gui.dialogs.preferences.pages;

import t3.utils.gui.dialogs.settings.pages.SettingsPage;

/**
 * The settings of a results view or editor that the editors dialog can open on, each with the preferences page
 * that holds them: the type colours of the tree and table views and the token colours of the JSON editors are on the
 * colours page.
 */
public enum EditorTarget {
	TREE_VIEW(SettingsPage.COLORS),
	TABLE_VIEW(SettingsPage.COLORS),
	JSON_VIEW_EDITORS(SettingsPage.COLORS),
	/**
	 * All four targets open the colours page. Moving a target only needs its constructor argument
	 * changed.
	 */
	COLORS(SettingsPage.COLORS);

	private final SettingsPage page;

	EditorTarget(SettingsPage page) {
		this.page = page;
	}

	public SettingsPage getPage() {
		return page;
	}
}
