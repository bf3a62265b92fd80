/*
 * Session settings record for the browser-based Quickstart tab, typed WelcomeTabWeb with priority
 * 1. It can build the browser view directly, while restoring goes through the factory.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class WebWelcomeTab extends SettingsMap {

	public WebWelcomeTab() {
		super();
	}

	public WebWelcomeTab(Map map) {
		super(map);
	}

	/**
	 * Always builds the browser-backed view, without the factory's embedded-browser check or
	 * fallback.
	 */
	public CustomColorListener createWebTab(TabContext context) {
		return new CustomColorListener(this, context);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "WelcomeTabWeb";
	}

	@Override
	public SessionRestorer createTab(TabContext context) {
		// Restoring a session builds the Quickstart view the settings ask for now.
		return WelcomeTabFactory.createWelcomeTab((Composite) context.get("parent"));
	}
}
