package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The Quickstart view for the embedded browser. Until its pages exist it shows the plain view, saved as the web
 * variant.
 */
public class CustomColorListener extends BasicWelcomeTabView {

	public static CustomColorListener create(Composite parent) {
		return new CustomColorListener(parent);
	}

	CustomColorListener(WebWelcomeTab state, TabContext context) {
		this((Composite) context.get("parent"));
	}

	private CustomColorListener(Composite parent) {
		super(parent);
	}

	@Override
	public SettingsMap getState() {
		return new WebWelcomeTab();
	}
}
