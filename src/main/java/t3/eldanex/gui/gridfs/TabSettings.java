package t3.eldanex.gui.gridfs;

import java.util.Map;

import app.utils.AppFeature;
import eldanex.gui.BucketSelector;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The saved state of a GridFS tab. Its type string identifies saved settings.
 */
public class TabSettings extends SettingsMap {

    public TabSettings() {
    }

    public TabSettings(Map settings) {
        super(settings);
    }

    @Override
    public String getType() {
        // Saved state is recognised by this string, so renaming it stops earlier saved tabs from
        // being recognised.
        return "GridFsViewTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.GRIDFS_TAB;
    }

    /**
     * Selects the saved database and bucket in the selector, when the state holds them.
     */
    void bind(BucketSelector selector) {
        // The instanceof checks skip values that are missing or not strings, leaving the selector
        // as it was.
        if (get("database") instanceof String)
            selector.setDatabase((String) get("database"));
        if (get("bucket") instanceof String)
            selector.setBucket((String) get("bucket"));
    }

    @Override
    public SessionRestorer newTab(TabContext context) {
        return new GridFsViewTab(this, context);
    }
}
