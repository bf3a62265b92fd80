/*
 * Settings map for a saved comparison results tab. It reports type "CompareResultsTab", state
 * version 3 and the COMPARE_AND_SYNC feature, and it restores by passing itself to the
 * CompareResultsTab state constructor, so createView and createTab build the same tab.
 */
package app.compare.results;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class CompareResultsTabState extends SettingsMap {
    public CompareResultsTabState() {
    }

    public CompareResultsTabState(Map source) {
        super(source);
    }

    @Override
    public int getStateVersion() {
        return 3;
    }

    @Override
    public String getType() {
        return "CompareResultsTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.COMPARE_AND_SYNC;
    }

    public CompareResultsTab createTab(TabContext tabContext) {
        return new CompareResultsTab(this, tabContext);
    }

    @Override
    public SessionRestorer createView(TabContext tabContext) {
        return this.createTab(tabContext);
    }
}
