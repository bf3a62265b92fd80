/*
 * Settings map that saves a BSON archive import tab under the type name "BsonArchiveImportTab" at
 * version 1 and builds the tab's CollectionConfig page over itself.
 */
package t3.utils.export.dialogs;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class BsonArchiveImportTab extends SettingsMap
{

	public BsonArchiveImportTab() {
	}

	public BsonArchiveImportTab(Map map) {
		super(map);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "BsonArchiveImportTab";
	}

	public CollectionConfig createPage(TabContext cTx) {
		return new CollectionConfig(this, cTx);
	}

	@Override
	public SessionRestorer createRestorer(TabContext tx) {
		// The page returned by createPage also serves as the restorer, so restoring a session
		// builds a new page bound to this map.
		return createPage(tx);
	}

}
