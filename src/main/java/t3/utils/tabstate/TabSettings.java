package t3.utils.tabstate;

import eldanex.gui.BucketSelector;
import t3.utils.session.SettingsMap;

/**
 * The saved state of a tab on a namespace: its values plus the state of its namespace bar.
 */
public abstract class TabSettings extends SettingsMap {

	public void putBucket(BucketSelector bucketSelector) {
		put("bucket", bucketSelector.saveState());
	}
}
