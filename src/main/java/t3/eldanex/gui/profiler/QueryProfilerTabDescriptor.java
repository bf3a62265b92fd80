/*
 * A saved-session record for a query profiler tab. It is a settings map that reports type
 * QueryProfilerTab and tab index 1. When a session is restored, it builds a QueryProfilerTab from
 * itself. The no-argument form starts empty, while the map form wraps stored settings.
 */
package t3.eldanex.gui.profiler;

import java.util.Map;

import t3.eldanex.gui.selector.ConnectionSelector;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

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

    /**
     * Keeps the database the tab's selector shows, which the restored tab opens again.
     */
    void storeConnectionSelector(ConnectionSelector selector) {
        put("database", selector.getDatabaseName());
    }

    /**
     * newTab delegates here, and the new tab receives this descriptor together with its context.
     */
    public QueryProfilerTab createTab(TabContext context) {
        return new QueryProfilerTab(this, context);
    }

}
