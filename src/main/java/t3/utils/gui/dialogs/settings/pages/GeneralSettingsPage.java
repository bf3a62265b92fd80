/*
 * Builds a two-column page of check boxes and two read-only combos, and copies their state to and
 * from the AppSettings singleton. Each check is kept in a map under the settings key it is saved
 * to. loadValues sets the checks through the typed AppSettings getters and sets the combos from
 * the theme and time zone. saveValues writes every map entry, plus "theme" and "timeZone", back as
 * strings. The Reset button hands the page to ResetDialogsSelectionListener.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the general options: start-up, updates, tab titles, theme and time zone, and the reset of
 * every "don't show again" answer.
 */
public class GeneralSettingsPage extends SettingsPanel {

	/**
	 * Insertion-ordered, so saveValues writes the keys in the order the checks were added.
	 */
	private Map<String, Button> checks;
	private Combo themeCombo;
	private Combo timeZoneCombo;

	public GeneralSettingsPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		// Created before any addCheck call, because addCheck puts each new check into it.
		checks = new LinkedHashMap<>();
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).spacing(10, 10).numColumns(2).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		addCheck("quickstart.autoOpen", "Open the Quickstart tab at start");
		addCheck("embeddedBrowser", "Show the Quickstart in the embedded browser");
		addCheck("showConnectionManagerAtStartUp", "Show the connection manager at start");
		addCheck("notifyOnUpdates", "Notify me about updates");
		addCheck("showDbInCollectionTabs", "Show the database name in collection tab titles");
		addCheck("showCollectionInSqlTabs", "Show the collection name in SQL tab titles");
		themeCombo = addCombo("Theme:");
		for (AppSettings.ThemeMode mode : AppSettings.ThemeMode.values()) {
			// Items are the enum constant names, the same form loadValues selects with
			// getTheme().name() and saveValues stores under "theme".
			themeCombo.add(mode.name());
		}
		timeZoneCombo = addCombo("Time zone:");
		// Every zone ID the JVM reports, sorted alphabetically.
		ZoneId.getAvailableZoneIds().stream().sorted().forEach(timeZoneCombo::add);
		addSeparator(contentComposite).setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		Button reset = new Button(contentComposite, SWT.PUSH);
		// In SWT a single & marks a mnemonic, so && shows one literal &. The searchable text below
		// uses the single & the user sees.
		reset.setText("Reset Dialogs && Warnings");
		reset.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
		reset.addSelectionListener(new ResetDialogsSelectionListener(this));
		addSearchableText(() -> new Pair<>("Reset Dialogs & Warnings", reset));
	}

	private void addCheck(String key, String text) {
		Button check = new Button(contentComposite, SWT.CHECK);
		check.setText(text);
		check.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		checks.put(key, check);
		addSearchableText(() -> new Pair<>(text, check));
	}

	private Combo addCombo(String text) {
		Label label = new Label(contentComposite, SWT.NONE);
		label.setText(text);
		addSearchableText(() -> new Pair<>(text, label));
		Combo combo = new Combo(contentComposite, SWT.READ_ONLY);
		combo.setLayoutData(GridDataBuilder.swtDefaults().hint(250, -1).create());
		return combo;
	}

	@Override
	protected void loadValues() {
		AppSettings settings = AppSettings.getInstance();
		setCheck("quickstart.autoOpen", settings.isQuickstartAutoOpen());
		setCheck("embeddedBrowser", settings.isEmbeddedBrowserEnabled());
		setCheck("showConnectionManagerAtStartUp", settings.isShowConnectionManagerAtStartUp());
		setCheck("notifyOnUpdates", settings.isNotifyOnUpdates());
		setCheck("showDbInCollectionTabs", settings.isShowDatabaseInTitle());
		setCheck("showCollectionInSqlTabs", settings.showCollectionInTitle());
		themeCombo.setText(settings.getTheme().name());
		// On a read-only combo, setText only selects a matching item. A name that is not in the
		// list leaves the previous selection.
		timeZoneCombo.setText(settings.getTimeZone());
	}

	private void setCheck(String key, boolean value) {
		// The key must be one given to addCheck. Any other key gives null from the map and a
		// NullPointerException here.
		checks.get(key).setSelection(value);
	}

	@Override
	public void saveValues() {
		AppSettings settings = AppSettings.getInstance();
		// Each check is written as "true" or "false" under its map key, while loadValues reads
		// through getters. A check therefore shows its saved state only if its key is the one its
		// getter reads.
		checks.forEach((key, check) -> settings.set(key, String.valueOf(check.getSelection())));
		settings.set("theme", themeCombo.getText());
		settings.set("timeZone", timeZoneCombo.getText());
	}
}
