/*
 * Session settings record for the plain Quickstart tab, typed WelcomeTabBasic with priority 1. It
 * can build its own view or, on restore, defer to the factory.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class BasicWelcomeTab extends SettingsMap {
	public BasicWelcomeTab() {
		super();
	}

	public BasicWelcomeTab(Map map) {
		super(map);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "WelcomeTabBasic";
	}

	/**
	 * Builds the view from this settings object directly, skipping the factory's embedded-browser
	 * choice.
	 */
	public BasicWelcomeTabView createBasicTab(TabContext context) {
		return new BasicWelcomeTabView(this, context);
	}

	@Override
	public SessionRestorer createTab(TabContext context) {
		// Restoring a session builds the Quickstart view the settings ask for now.
		return WelcomeTabFactory.createWelcomeTab((Composite) context.get("parent"));
	}
}
