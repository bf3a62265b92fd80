package t3.utils.gui.dialogs.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.DisplayDpi;

/**
 * One page of the settings window. The constructor builds the page's controls in the parent;
 * loadValues fills them from the settings and saveValues writes them back.
 */
public abstract class SettingsPanel {

	protected final Composite parent;
	public Composite contentComposite;
	private final List<Supplier<Pair<String, Control>>> searchableTexts = new ArrayList<>();

	protected SettingsPanel(Composite parent) {
		this.parent = parent;
		// This runs inside the superclass constructor, before any subclass field initialisers. A
		// subclass field with an initialiser would overwrite what createContents set, so
		// subclasses assign their fields inside createContents.
		createContents(parent);
	}

	protected abstract void createContents(Composite parent);

	protected abstract void loadValues();

	public void saveValues() {
	}

	/**
	 * Reloads the controls from the stored settings, which drops any unsaved edits on the page.
	 */
	public void refresh() {
		loadValues();
	}

	protected Label addSeparator(Composite composite) {
		return DisplayDpi.addSeparator(composite);
	}

	/**
	 * Registers a text of the page, with the control showing it, for the settings search.
	 */
	protected void addSearchableText(Supplier<Pair<String, Control>> text) {
		searchableTexts.add(text);
	}

	public List<Supplier<Pair<String, Control>>> getSearchableTexts() {
		// Returns the list itself, not a copy.
		return searchableTexts;
	}
}
