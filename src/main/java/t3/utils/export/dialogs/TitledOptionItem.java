/*
 * Connection-dependent action on a RestoreOptionsPage whose option pairs the option name with the
 * value stored in the field named key.
 */
package t3.utils.export.dialogs;

import app.utils.NameValueOption;

public class TitledOptionItem extends ConnectionDependentAction {

	String key;

	final RestoreOptionsPage owner;

	public TitledOptionItem(RestoreOptionsPage owner, String txt, String key, String name, boolean requiresConnection, String desc) {
		super(owner,txt, key, name, requiresConnection);
		this.owner = owner;
		// The field key is set from the desc argument; the key argument goes only to the
		// superclass constructor.
		this.key = desc;
	}

	@Override
	public NameValueOption createOption() {
		return new NameValueOption(optionName, key);
	}

}
