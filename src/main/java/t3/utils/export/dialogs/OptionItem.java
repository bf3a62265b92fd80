/*
 * Connection-dependent item on a RestoreOptionsPage that counts as available only when the base
 * checks pass and the page's oplog replay option is checked.
 */
package t3.utils.export.dialogs;

class OptionItem
		extends ConnectionDependentItem {

	final RestoreOptionsPage owner;

	OptionItem(RestoreOptionsPage owner, String txt, String name, String desc, boolean requiresConnection) {
		super(owner, txt, name, desc, requiresConnection);
		this.owner = owner;
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() && owner.oplogReplayOption.isChecked();
	}

}
