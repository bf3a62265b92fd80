package t3.utils.settings.view;

/**
 * The view a documents result opens in.
 */
public enum SettingsViewType {
	/**
	 * ViewSettings.toString gives these constant names, so renaming a constant changes that text.
	 */
	TREE_VIEW, TABLE_VIEW, JSON_VIEW
}
