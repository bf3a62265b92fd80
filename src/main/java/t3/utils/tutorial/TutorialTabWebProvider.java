/*
 * Session descriptor for tutorial tabs: a SettingsMap of type TutorialTabWeb. Its createTab takes
 * the DockTabItem stored under "tabItem" in the context and lets TutorialType rebuild the matching
 * tab from that item's text, giving null when the text matches no tutorial.
 */
package t3.utils.tutorial;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.tabfolder.support.DockTabItem;

public class TutorialTabWebProvider extends SettingsMap {
	public TutorialTabWebProvider() {
	}

	public TutorialTabWebProvider(Map map) {
		super(map);
	}

	public InAppTutorialTab getTutorialTab(TabContext descriptor) {
		DockTabItem tabItem = (DockTabItem) descriptor.get("tabItem");
		return TutorialType.getTutorialTabControl(tabItem);
	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getType() {
		return "TutorialTabWeb";
	}

	@Override
	public SessionRestorer createTab(TabContext c) {
		return getTutorialTab(c);
	}
}
