/*
 * Makes the option unavailable while the page's oplog replay option exists and is ticked, in
 * addition to the base availability check.
 */
package t3.utils.export.dialogs;

/**
 * The --restoreDbUsersAndRoles option: it cannot be combined with --oplogReplay.
 */
class ComboSelectionListener extends ConnectionDependentAction {
	final RestoreOptionsPage page;

	ComboSelectionListener(RestoreOptionsPage page, String item, String type, String name, boolean selected) {
		super(page, item, type, name, selected);
		this.page = page;
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() && (page.oplogReplayOption == null || !page.oplogReplayOption.isChecked());
	}
}
