package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.quickstart.WelcomeTabFactory;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;

/**
 * Content of a Quickstart tab.
 */
public abstract class QuickstartView extends TabContent {

	protected QuickstartView(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * A Quickstart view in the folder, for a tab whose saved content could not be rebuilt.
	 */
	public static TabContent create(TabFolder folder, SettingsMap config, TabContext context) {
		// The saved config and context are not read: a tab that cannot be rebuilt always becomes a
		// fresh welcome tab in the folder.
		return WelcomeTabFactory.createWelcomeTab(folder);
	}
}
