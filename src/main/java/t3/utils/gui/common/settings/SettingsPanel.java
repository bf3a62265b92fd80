package t3.utils.gui.common.settings;

import org.eclipse.swt.widgets.Composite;

/**
 * A settings page that lists stored profiles. Subclasses build their controls in contentPanel and
 * load the profiles themselves once their own fields are set.
 */
public abstract class SettingsPanel {

	protected final Composite parent;
	/**
	 * Not assigned here: it stays null until a subclass sets it.
	 */
	protected Composite contentPanel;

	protected SettingsPanel(Composite parent) {
		this.parent = parent;
	}

	protected abstract void createControls(Composite parent);

	/**
	 * Never called by this base constructor, because subclass fields are not yet assigned while it
	 * runs.
	 */
	protected abstract void loadProfiles();

	public abstract void refresh();
}
