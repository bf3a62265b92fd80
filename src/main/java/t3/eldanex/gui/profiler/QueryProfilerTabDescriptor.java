package t3.eldanex.gui.profiler;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * Session descriptor that restores the query profiler tab. Its type string identifies saved
 * settings, so renaming it breaks restoring tabs from earlier sessions.
 */
public class QueryProfilerTabDescriptor extends SettingsMap {

    public QueryProfilerTabDescriptor() {
    }

    public QueryProfilerTabDescriptor(Map settings) {
        super(settings);
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    public String getType() {
        return "QueryProfilerTab";
    }

    @Override
    public SessionRestorer newTab(TabContext context) {
        return createTab(context);
    }

    public ComboSelectionListener createTab(TabContext context) {
        return new ComboSelectionListener(this, context);
    }

}
