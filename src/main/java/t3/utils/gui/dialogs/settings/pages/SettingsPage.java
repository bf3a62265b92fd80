/*
 * Lists the preference pages with each page's title and constructor reference. create calls that
 * constructor with the parent, so each call builds a new panel.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.ssh.dialog.SshProfilesPage;
import t3.utils.gui.dialogs.settings.SettingsPanel;

/**
 * The pages of the preferences dialog, in the order they are listed, each with its title and how it is built.
 */
public enum SettingsPage {
	GENERAL("General", GeneralSettingsPage::new),
	CONNECTION("Connections", ConnectionSettingsPage::new),
	INTELLISHELL("IntelliShell", CommandPage::new),
	COLORS("Colors", ColorSchemesPage::new),
	SHORTCUTS("Keyboard shortcuts", ShortcutsPage::new),
	JDBC_DRIVERS("JDBC drivers", DriverSettingsPanel::new),
	MONGODB_TOOLS("MongoDB tools", MongoToolsPanel::new),
	SSH_PROFILES("SSH profiles", SshProfilesPage::new),
	AIHELPER("AI Helper", AiHelperPage::new);

	private final String title;
	/**
	 * Each constructor referenced above takes the parent Composite, which is what lets it serve as
	 * a Function<Composite, SettingsPanel>.
	 */
	private final Function<Composite, SettingsPanel> factory;

	SettingsPage(String title, Function<Composite, SettingsPanel> factory) {
		this.title = title;
		this.factory = factory;
	}

	public String getTitle() {
		return title;
	}

	public SettingsPanel create(Composite parent) {
		return factory.apply(parent);
	}
}
